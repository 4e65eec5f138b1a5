/*
 * Callback that receives a selected menu item as a key-value map.
 */
package android.jalsavel.zap.customui;

import java.util.Map;

public interface OnMenuItemSelectListener {
	void onItemSelected(Map<String, Object> map);
}
