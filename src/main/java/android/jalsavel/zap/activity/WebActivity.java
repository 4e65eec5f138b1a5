package android.jalsavel.zap.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.jalsavel.BaseNotifyActivity;
import android.jalsavel.R;
import android.jalsavel.dialog.ToastHelper;
import android.jalsavel.util.CommonUtil;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

/**
 * 网页界面：打开 Intent 的 data{title, url}。http/https 链接在本界面内打开，其它协议（电话、邮件等）交给系统；
 * 返回键先回退网页历史。标题为空时用网页自己的标题。
 * 右上角的关闭按钮（R.id.close_dialog）默认隐藏，以对话框形式显示的子类（WebDialogActivity）会把它显示出来。
 */
public class WebActivity extends BaseNotifyActivity {

	protected WebView webView;
	protected ProgressBar progressBar;
	/** 调用方给的标题，为空时显示网页标题 */
	protected String title;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Map<?, ?> data = (Map<?, ?>) getIntent().getSerializableExtra("data");
		title = data == null ? null : CommonUtil.toStr(data.get("title"));
		String url = data == null ? null : CommonUtil.toStr(data.get("url"));
		if (CommonUtil.isNotEmpty(title)) {
			setTitleText(title);
		}

		setContentView(buildContentView());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String link) {
				return openExternal(link);
			}

			@Override
			public void onPageStarted(WebView view, String link, Bitmap favicon) {
				super.onPageStarted(view, link, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String link) {
				super.onPageFinished(view, link);
				progressBar.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (CommonUtil.isEmpty(title) && CommonUtil.isNotEmpty(pageTitle)) {
					setTitleText(pageTitle);
				}
			}
		});

		if (CommonUtil.isEmpty(url)) {
			ToastHelper.showToast(this, "网页地址为空");
			finish();
			return;
		}
		CommonUtil.logInfo("other", "打开网页 " + url);
		webView.loadUrl(url);
	}

	/**
	 * 内容：网页 + 顶部加载进度条 + 右上角关闭按钮（隐藏）
	 */
	private View buildContentView() {
		FrameLayout root = new FrameLayout(this);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		column.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				CommonUtil.dpToPx(this, 3)));
		webView = new WebView(this);
		column.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView close = new ImageView(this);
		close.setId(R.id.close_dialog);
		close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
		close.setVisibility(View.GONE);
		int size = CommonUtil.dpToPx(this, 36);
		root.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
		return root;
	}

	/**
	 * 非 http/https 的链接交给系统打开，返回 true 表示已处理
	 */
	protected boolean openExternal(String link) {
		if (link == null || link.startsWith("http://") || link.startsWith("https://")) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			CommonUtil.logError("打开链接 " + link, e);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}
}
