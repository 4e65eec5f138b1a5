/*
 * Reset-password screen: it reads the old password and the new one entered twice, and on save
 * dispatches them as a map to PasswordStore through the Dispatcher. The store is registered on
 * create and unregistered on destroy. Its FinishEvent closes the screen after the delay the event
 * carries.
 */
package android.jalsavel.tools.activity;

import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.y2k17.flux.Action;
import android.jalsavel.y2k17.flux.Dispatcher;
import android.jalsavel.y2k17.flux.EventEmitter;
import android.jalsavel.tools.store.PasswordStore;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码
 */
public class ResetPasswordActivity extends BaseNotifyActivity {
	private EditText oldPasswordInput;
	private EditText password1Input;
	private EditText password2Input;

	/**
	 * Must run after PasswordStore is registered, since it fetches the store from the Dispatcher
	 * to attach the listener.
	 */
	private void registerFinishListener() {
		Dispatcher.getInstance().getStore(PasswordStore.class).getEventEmitter().addListener("FinishEvent", new EventEmitter.Listener() {

			@Override
			public void onEvent(String eventName, Object param) {
				// The event parameter is the delay in milliseconds before the screen closes, so it
				// must be an Integer.
				int millis = (Integer) param;
				// new Handler() binds to the looper of the thread that delivers the event, so
				// finish runs on that thread after the delay.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ResetPasswordActivity.this.finish();
					}
				}, millis);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText("重置密码");
		setContentView(R.layout.activity_reset_password);
		this.oldPasswordInput = (EditText) findViewById(R.id.oldPassword);
		this.password1Input = (EditText) findViewById(R.id.password1);
		this.password2Input = (EditText) findViewById(R.id.password2);
		Dispatcher.getInstance().registerStore(PasswordStore.class);
		registerFinishListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem saveItem = menu.add(0, 2, 0, R.string.acbutton_save);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		saveItem.setVisible(true);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Dispatcher.getInstance().unregisterStore(PasswordStore.class);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		hideKeyboard();
		// Any item other than Home is treated as Save, because Save is the only item added to the
		// menu.
		if (item.getItemId() == android.R.id.home) {
			clickSysBackHandler(null);
		} else {
			Map<String, String> map = new HashMap();
			map.put("oldPassword", this.oldPasswordInput.getText().toString());
			map.put("password1", this.password1Input.getText().toString());
			map.put("password2", this.password2Input.getText().toString());
			// The three raw field values are sent unchecked, leaving comparison and validation to
			// whoever handles ChangePasswordAction.
			Dispatcher.getInstance().dispatch(new Action<Map<String, String>>("ChangePasswordAction", map));
		}
		return true;
	}
}
