package android.kuaishang.zap.customui;

import java.util.Map;

public interface OnMenuItemSelectListener {
	void onItemSelected(Map<String, Object> map);
}
