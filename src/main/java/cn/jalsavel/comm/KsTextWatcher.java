package cn.jalsavel.comm;

import android.text.TextWatcher;

/**
 * 只关心 afterTextChanged 的 TextWatcher：另外两个回调不做任何事。
 */
public abstract class KsTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
