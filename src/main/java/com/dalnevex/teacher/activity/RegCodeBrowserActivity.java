/*
 * Shows an invite campaign page in a WebView and can share it. The static startActivity packs the
 * URL, title and share fields into Intent extras. initData reads them back and turns null into an
 * empty string for every field except the URL. initTitleView adds a share button only when there
 * is share text or a link, and initContentView wires up the WebView and progress bar. onCreate
 * then loads the page, or ends the screen with a toast before any layout is set when the URL is
 * missing.
 */
package com.dalnevex.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentalor.util.TextUtil;
import com.rentalor.util.ToastUtil;
import com.dalnevex.teacher.R;
import com.dalnevex.teacher.activity.base.GwxActivity;

/**
 * 邀请活动页：用 WebView 打开活动地址，标题栏右侧“分享”把活动的分享标题、文案和链接交给系统分享。
 */
public class RegCodeBrowserActivity extends GwxActivity {

	private static final String EXTRA_URL = "url";
	private static final String EXTRA_TITLE = "title";
	private static final String EXTRA_SHARE_TITLE = "shareTitle";
	private static final String EXTRA_SHARE_TEXT = "shareText";
	private static final String EXTRA_SHARE_LINK_URL = "shareLinkUrl";

	private String mUrl;
	private String mTitle;
	private String mShareTitle;
	private String mShareText;
	private String mShareLinkUrl;

	private TextView mTvTitle;
	private WebView mWebView;
	private ProgressBar mPbLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL is checked straight from the Intent because the activity finishes before
		// setContentView when it is empty, so no views are ever built in that case.
		if (TextUtil.isEmpty(getIntent().getStringExtra(EXTRA_URL))) {
			// 没有邀请活动
			ToastUtil.showToast("暂无邀请活动");
			finish();
			return;
		}
		setContentView(R.layout.act_reg_code_browser);
		// mWebView and mUrl are not assigned in this method; the load relies on the initData and
		// initContentView hooks having already run by this point.
		mWebView.loadUrl(mUrl);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		mUrl = intent.getStringExtra(EXTRA_URL);
		mTitle = filterNull(intent.getStringExtra(EXTRA_TITLE));
		mShareTitle = filterNull(intent.getStringExtra(EXTRA_SHARE_TITLE));
		mShareText = filterNull(intent.getStringExtra(EXTRA_SHARE_TEXT));
		mShareLinkUrl = filterNull(intent.getStringExtra(EXTRA_SHARE_LINK_URL));
	}

	@Override
	protected void initTitleView() {
		mTvTitle = addTitleMiddleTextViewWithBack(mTitle);
		// Example: empty share text and empty link give no button; either one being non-empty is
		// enough to add it.
		if (!TextUtil.isEmpty(mShareText) || !TextUtil.isEmpty(mShareLinkUrl)) {
			addTitleRightTextView("分享", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					share();
				}
			});
		}
	}

	@Override
	protected void initContentView() {
		mPbLoading = (ProgressBar) findViewById(R.id.pbBrowserLoading);
		mWebView = (WebView) findViewById(R.id.wvBrowser);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面内的链接仍在本页打开
				view.loadUrl(url);
				// Loading the link here and returning true keeps navigation inside this WebView,
				// so the back key can step through its history.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mPbLoading.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a new page reports
				// less than 100.
				mPbLoading.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 没有指定标题时使用网页自己的标题
				if (TextUtil.isEmpty(mTitle) && mTvTitle != null && title != null) {
					mTvTitle.setText(title);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; the default handling closes the screen only when
		// there is nothing left to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early because the URL was missing.
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * 分享文案可能带 HTML 标记，先转成纯文本，再附上分享链接。
	 */
	private void share() {
		// mShareText is never null here because initData passes it through filterNull. Example:
		// "<b>Join</b> " becomes "Join"; with link L the text is "Join L", and with empty text it
		// is just L.
		String text = Html.fromHtml(mShareText).toString().trim();
		if (!TextUtil.isEmpty(mShareLinkUrl)) {
			text = TextUtil.isEmpty(text) ? mShareLinkUrl : text + " " + mShareLinkUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mShareTitle);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			// The catch turns a failure to start the chooser into a toast instead of a crash.
			startActivity(Intent.createChooser(intent, "分享到"));
		} catch (Exception e) {
			ToastUtil.showToast("没有可用的分享方式");
		}
	}

	private static String filterNull(String s) {
		return s == null ? "" : s;
	}

	public static void startActivity(Context context, String url, String title,
			String shareTitle, String shareText, String shareLinkUrl) {
		Intent intent = new Intent(context, RegCodeBrowserActivity.class);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 推送消息从 Context 打开
		}
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
		intent.putExtra(EXTRA_SHARE_TEXT, shareText);
		intent.putExtra(EXTRA_SHARE_LINK_URL, shareLinkUrl);
		context.startActivity(intent);
	}
}
