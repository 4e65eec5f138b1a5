/*
 * Shows a registration web page in a WebView with JavaScript enabled, and exposes this activity to
 * page scripts so pages can call goPage, newMessage or telPhone. Toolbar buttons move through the
 * WebView history or ask before closing, and the back key opens the same confirmation instead of
 * leaving. The WebViewClient keeps links on the registration host inside the view, sends other
 * links to external apps, and updates the title and history button images as pages load.
 */
package android.jalsavel.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jalsavel.BaseActivity;
import android.jalsavel.dialog.FrameDialog;
import android.jalsavel.R;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * 注册界面
 * 
 */
public class RegisterActivity extends BaseActivity {
	//这里使用webView 进行注册
	private WebView webView;
	
	/**
	 * 显示关闭注册界面
	 */
	private void showCloseDialog(){
		// Only the OK callback finishes the activity; any other outcome keeps registration open.
		new FrameDialog(RegisterActivity.this, "关闭注册", "是否确定关闭注册界面？") {
			@Override
			public void onOkClick() {
				super.onOkClick();
				finish();
			}
		};
	}
	
	/**
	 * 按钮点击函数集
	 *@param view
	 *@return void
	 */
	public void clickHandler(View view) {
		switch (view.getId()) {
		case R.id.backPage: // 退回上页
			// These checks make the buttons do nothing at either end of the history.
			if (webView.canGoBack())
				webView.goBack();
			break;
		case R.id.prevPage: // 到前进页
			if (webView.canGoForward())
				webView.goForward();
			break;
		case R.id.close:// 关闭
			showCloseDialog();
			break;
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result;
		//重写按键事件
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down of a press opens the dialog, so a held key or the key-up
			// does not open a second one; every back event still returns true, so back never
			// closes the activity directly.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				showCloseDialog();
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * 跳转至指定页面
	 *@param desc	需要跳转的url
	 *@return void
	 */
	public void goPage(final String desc) {
		webView.loadUrl(desc);
	}
	
	/**
	 * 新的消息
	 *@param message
	 *@return void
	 */
	public void newMessage(String message){
		System.err.println("=======新到消息："+message);
	}
	
	/**
	 * 拨打电话
	 *@param telPhone	需要拨打的电话号
	 *@return void
	 */
	public void telPhone(final String telPhone) {
		// The argument goes straight to Uri.parse, so callers must pass a full URI such as
		// tel:123; ACTION_DIAL opens the dialer without placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telPhone));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new2013_register);
		final TextView titleView = (TextView) findViewById(R.id.title);
		final ImageButton backBtn = (ImageButton) findViewById(R.id.backPage);
		final ImageButton prevBtn = (ImageButton) findViewById(R.id.prevPage);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		String custStr = "http://shop.example/mobile/user.php?act=register";
		webView.loadUrl(custStr);
		// 开启滚动条
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach this activity's public methods under the name KSJSBridge.
		webView.addJavascriptInterface(this, "KSJSBridge");
		webView.setWebViewClient(new WebViewClient() {

			/** 只在注册站点内跳转，其他链接交给外部应用打开 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// A URL with no host gives null, which never matches here, so it goes to an
				// external app; returning false lets the WebView load same-host links itself.
				if ("shop.example".equalsIgnoreCase(uri.getHost())) {
					return false;
				}
				// If no app handles the URI, the exception is dropped and true still stops
				// loading, so the click does nothing.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}

			/** 页面加载完成 */
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				titleView.setText("示例应用注册");
				// 退回
				if (webView.canGoBack()) {
					backBtn.setImageResource(R.drawable.webview_back_selector);
				} else {
					backBtn.setImageDrawable(getResources().getDrawable(R.drawable.webview_back_disable));
				}
				// 前进
				if (webView.canGoForward()) {
					prevBtn.setImageResource(R.drawable.webview_prev_selector);
				} else {
					prevBtn.setImageDrawable(getResources().getDrawable(R.drawable.webview_prev_disable));
				}
			}

			/** 开始加载页面 */
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				titleView.setText("Loadding...");
			}

		});
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is cleared and destroyed before super.onDestroy, and the field is nulled
		// afterwards.
		webView.clearCache(true);
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	
	@Override
	protected void onPause() {
		super.onPause();
	}
}
