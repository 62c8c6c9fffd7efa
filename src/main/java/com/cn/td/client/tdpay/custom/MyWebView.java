/*
 * Shows a web page inside an Activity, picking the page from the Intent's integer "action" extra
 * and the title from its "title" extra. onCreate inflates the layout and calls init. init wires
 * the title bar, turns on JavaScript with caching off, connects the progress bar through the
 * chrome client and the page hooks through the web view client, then loads the URL chosen for the
 * action. Title-bar clicks and the back key move through history in onClick and onKeyDown.
 * clearWebViewCache, together with the recursive deleteFile, removes stored web data when it is
 * called.
 */
package com.cn.td.client.tdpay.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.td.app.swt.pay.R;

import java.io.File;

/**
 * 用于活动页面中的webView展示
 */
public class MyWebView extends Activity implements View.OnClickListener {
	private WebView webView;
	private int action;
	private Context context;

	/**
	 * 携程机票对应的常量标识
	 */
	public static final int CTRIP_AIRTICKET = 0;
	/**
	 * 火车票对应的常量标识
	 */
	public static final int TRAIN_TICKET = 1;
	/**
	 * 携程酒店对应的常量标识
	 */
	public static final int CTRIP_HOTEL_SCHEDULE = 2;
	/**
	 * 携程景点对应的常量标识
	 */
	public static final int CTRIP_SCENIC_TICKET = 3;
	/**
	 * 网站对应的常量标识
	 */
	public static final int WEBSITE = 4;
	/**
	 * 手机充值对应的常量标识
	 */
	public static final int PHONE_RECHARGE = 5;
	/**
	 * 交通服务对应的常量标识
	 */
	public static final int TRAFFIC = 6;
	/**
	 * 餐饮服务对应的常量标识
	 */
	public static final int FOOD = 7;
	/**
	 * 彩票服务对应的常量标识
	 */
	public static final int LOTTERY_TICKET = 8;

	/**
	 * 银联支付对应的常量标识
	 */
	public static final int UNION_PAY = 11;

	/**
	 * The values 9 and 10 have no constant, so an action with either value falls to the switch
	 * default in init.
	 */
	public static final int FILL_OIL_CARD = 12;
	private CommonLoadingComponent loading;
	private CommonTitleBar titlebar;
	private ProgressBar bar;
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_web_view);
		context = MyWebView.this;
		init();
	}

	private void init() {
		title = getIntent().getStringExtra("title");

		bar = (ProgressBar) findViewById(R.id.progress_webview);
		// getIntExtra returns 0 when the extra is missing, and 0 is CTRIP_AIRTICKET. So an Intent
		// with no "action" opens the flight page, not the switch default.
		action = getIntent().getIntExtra("action", 0);

		webView = (WebView) findViewById(R.id.webview_service);

		loading = (CommonLoadingComponent) findViewById(R.id.loading_webview);

		titlebar = (CommonTitleBar) findViewById(R.id.titlebar_webview);
		// 添加返回操作
		findViewById(R.id.common_title_back).setOnClickListener(this);
		// 标题点击事件
		findViewById(R.id.common_title_name).setOnClickListener(this);
		titlebar.showTitleBar();
		// The right-hand "more" view becomes a text-only close button, and its clicks are routed
		// to this activity's onClick.
		titlebar.setTvMoreName("关闭");
		titlebar.setTvMoreDrawable(null);
		titlebar.getTv_more().setOnClickListener(this);
		titlebar.showTvMore();
		if (title != null) {
			titlebar.setActName(title);
		}

		// 设置浏览器支持JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_NO_CACHE makes every load fetch from the network instead of reusing cached
		// responses.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置进度条
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				bar.setProgress(newProgress);
			}
		});

		// 添加监听
		webView.setWebViewClient(new WebViewClient() {
			// 页面加载跳转过程中
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				System.out.println(url);
				// Each navigation resets the bar to 0 and shows it; onPageFinished hides it again.
				bar.setProgress(0);
				bar.setVisibility(View.VISIBLE);
				// When navigation reaches this exact address, the screen shows a completion toast
				// and finishes.
				if (url.equals("https://www.payhost.example/RMobPay/888889.tran")) {
					T.ss(MyWebView.this, "交易完成");
					finish();
				}
			}
			// 页面加载完毕
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				System.out.println("onFinish");
				System.out.println(url);
				bar.setVisibility(View.GONE);
			}
			// SSL证书校验失败时拒绝加载
			@Override
			public void onReceivedSslError(WebView view,SslErrorHandler handler, SslError error) {
				// cancel() stops the load on any certificate error instead of going on with it.
				handler.cancel();
			}
		});


		switch (action) {
		case CTRIP_AIRTICKET:
			webView.loadUrl("http://m.ly.com/flightnew/");
			break;
		case TRAIN_TICKET:
			webView.loadUrl("http://m.ly.com/pub/train/#refid=REFID_PLACEHOLDER");
			break;

			case CTRIP_HOTEL_SCHEDULE:
			webView.loadUrl("http://m.ly.com/hotel/#refid=REFID_PLACEHOLDER");
			break;
			case CTRIP_SCENIC_TICKET:
				webView.loadUrl("http://m.ly.com/#refid=REFID_PLACEHOLDER");
				break;

		case WEBSITE:
			webView.loadUrl("http://www.portal.example");
			break;

		case PHONE_RECHARGE:
			webView.loadUrl("http://wvs.m.taobao.com/?qq-pf-to=pcqq.discussion");
			break;

		case FILL_OIL_CARD:
			webView.loadUrl("http://www.sinopecsales.com/");
			break;

		case UNION_PAY:
			// The URL comes from the "data" extra and is loaded only if isWebUrl accepts it.
			// Otherwise the view stays empty, but the title is still set below.
			String url = getIntent().getStringExtra("data");
			System.out.println("temp=" + url);
			if (isWebUrl(url)) {
				webView.loadUrl(url);
			}
			// This replaces any title taken from the "title" extra earlier in init.
			titlebar.setActName("银联");

			break;
		case TRAFFIC:
			webView.loadUrl("http://www.gzjd.gov.cn/cgs/html/hall/");
			break;
		case FOOD:
			webView.loadUrl("http://www.gzjd.gov.cn/cgs/html/hall/");
			break;
		case LOTTERY_TICKET:
			webView.loadUrl("http://m.taobao.com");
			break;
		default:
			// Only action values with no case above reach this branch, for example 9 or 10.
			webView.loadUrl("http://m.baidu.com");
			break;
		}
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	public void clearWebViewCache(){
		try{
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//WebView 缓存文件
		File appCacheDir = new File(getFilesDir().getAbsolutePath()+APP_CACHE_DIRNAME);
		File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");

		//删除webview 缓存目录
		if(webviewCacheDir.exists()){
			deleteFile(webviewCacheDir);
		}
		//删除webview 缓存缓存目录
		if(appCacheDir.exists()){
			deleteFile(appCacheDir);
		}
	}
	private static final String APP_CACHE_DIRNAME = "/webcache";
	/**
	 * Removes a file, or a whole directory tree by recursion. Children are deleted first so that
	 * the final delete() on the now-empty directory can succeed, since File.delete does not remove
	 * a non-empty directory.
	 */
	public void deleteFile(File file) {

		Log.i("", "delete file path=" + file.getAbsolutePath());

		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.common_title_back:
				try {
					// With no history, finish() ends the screen. Any exception thrown by the web
					// view also finishes it through the catch.
					if (!webView.canGoBack()) {
						finish();
					}
					webView.goBack();
				}catch (Exception e){
					finish();
					e.printStackTrace();
				}
				break;
			case R.id.common_title_more:
				finish();
				break;
			case R.id.common_title_name:
				T.showCustomeShort(context,"sina");
				webView.loadUrl("http://wap.ctrip.com/html5/");
				System.out.println(webView.getSettings().getUserAgentString());
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed to step back in web history, so it never closes the
		// activity. Leaving the screen happens through the title bar's back or close buttons.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			webView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
