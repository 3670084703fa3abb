/*
 * Hosts the Cocos2d-x game: it keeps the screen on, clears the app's notifications, saves a device
 * token to the game's preference file, and gives static helpers to callers outside the activity.
 * The helpers reach the last created activity through getInstance and post Messages to its
 * Handler, so web pages are opened and closed on the main thread. An embedded page is inflated
 * into contentLayout, and the back key, its close button or its JavaScript close it and tell
 * native code. Each pause starts BFService, which polls for push messages.
 */
package com.zalvitro.bfygzz;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import mobi.zendanix.sdk.game.GameSDK;
import mobi.zendanix.sdk.game.GameSDKPaymentListener;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("SetJavaScriptEnabled")
public class BFActivity extends Cocos2dxActivity {

	/**
	 * 打开外部网页
	 */
	public static final int OPEN_EXTERNAL_WEB_VIEW = 0;
	/**
	 * 内嵌webView
	 */
	public static final int OPEN_EMBED_WEB_VIEW = 1;

	/**
	 * Message code for closing the embedded page. It is shared with the open codes above in one
	 * Handler switch, so the three values must stay distinct.
	 */
	public static final int CLOSE_EMBED_WEB = 2;

	/**
	 * Root of the inflated embedded page layout. It is set when OPEN_EMBED_WEB_VIEW is handled and
	 * detached from contentLayout on close.
	 */
	private ViewGroup mWebContent;

	// current instance
	private static BFActivity instance;

	/**
	 * Null until onCreate runs, so every static helper below that dereferences it needs a created
	 * activity.
	 */
	public static BFActivity getInstance() {
		return instance;
	}

	/**
	 * True while the embedded page is attached. The back key checks it to close the page instead
	 * of offering to quit.
	 */
	private boolean isShowEmbedWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before initDeviceToken, because getDeviceID fetches the telephony service through
		// this instance.
		instance = this;
		// 不锁屏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// cancelAll removes this app's notifications, including the push messages BFService posted
		// while the game was away.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancelAll();

		// 友盟错误统计
		MobclickAgent.onError(this);

		// 得到devicetoken
		initDeviceToken();
	}

	/**
	 * Saves the telephony device ID under "devicetoken" in the Cocos2dx prefs file. BFService
	 * reads that key and stops itself if it is empty. commit writes synchronously.
	 */
	private void initDeviceToken() {
		SharedPreferences pref = getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		String deviceID = getDeviceID();
		pref.edit().putString("devicetoken", deviceID).commit();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on key release means one press is handled once, not on both down and up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			// With the page open, back only closes it and consumes the event, so no quit dialog
			// appears.
			if (isShowEmbedWeb) {
				closeEmbedWeb();
				isShowEmbedWeb = false;
				return true;
			}

			// Otherwise it asks for confirmation. The event is still passed to super below.
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出游戏");
			builder.setMessage("确认退出远古战歌？");
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("退出",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The native engine is ended before the activity finishes.
							BFNative.dirctorEnd();
							finish();

						}
					});
			builder.create().show();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);

		Log.d("", "onPause");
		// The service is started on every pause. It only sends requests while the process has
		// service importance.
		startService(new Intent(BFActivity.this, BFService.class));
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	/**
	 * Detaches the page and reports the close to native code. If no page was ever opened, it does
	 * nothing. It touches views, so callers here run it on the main thread.
	 */
	public void closeEmbedWeb() {
		if (mWebContent != null) {
			contentLayout.removeView(mWebContent);
			isShowEmbedWeb = false;
			BFNative.onPayEmbedWebViewClosed();
		}
	}

	/**
	 * Exposed to page JavaScript as "BF". Its call arrives off the main thread, so it posts
	 * CLOSE_EMBED_WEB instead of touching views.
	 */
	class JSOnClick {
		public void onBackToGame(int result) {
			System.out.println(String.format("onPayComplete,result:%d", result));

			handler.sendEmptyMessage(CLOSE_EMBED_WEB);
		}
	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so it handles
	 * messages on that thread's looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSE_EMBED_WEB: {
				BFActivity.getInstance().closeEmbedWeb();
				break;
			}
			case OPEN_EMBED_WEB_VIEW: {
				mWebContent = (ViewGroup) View.inflate(
						BFActivity.getInstance(), R.layout.pay_layout, null);
				contentLayout.addView(mWebContent);
				isShowEmbedWeb = true;

				WebView webView = mWebContent.findViewById(R.id.web_view);
				WebSettings settings = webView.getSettings();
				settings.setSupportZoom(true);
				settings.setJavaScriptEnabled(true);
				settings.setUseWideViewPort(true);

				// Links on the starting page's host load inside the view. Links to any other host
				// go through openWeb to an external viewer. Returning true marks each URL as
				// handled here.
				final String host = Uri.parse(msg.obj.toString()).getHost();
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view,
							String url) {
						if (host != null && host.equals(Uri.parse(url).getHost())) {
							view.loadUrl(url);
						} else {
							openWeb(url);
						}
						return true;
					}
				});
				webView.addJavascriptInterface(new JSOnClick(), "BF");

				webView.loadUrl(msg.obj.toString());
				Button closeBtn = mWebContent.findViewById(R.id.btn_close);
				closeBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						closeEmbedWeb();
					}
				});

				break;
			}
			case OPEN_EXTERNAL_WEB_VIEW: {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(msg.obj
						.toString())));
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Logs build details and the package version, then returns the telephony device ID. It needs a
	 * created instance.
	 */
	public static String getDeviceID() {
		BFActivity game = BFActivity.getInstance();
		TelephonyManager tm = (TelephonyManager) game
				.getSystemService(TELEPHONY_SERVICE);

		Log.d("", "型号：" + android.os.Build.MODEL);
		Log.d("", "sdk:" + android.os.Build.VERSION.SDK);
		Log.d("", "os:" + android.os.Build.MANUFACTURER + "DISPLAY:"
				+ android.os.Build.DISPLAY);
		Log.d("", "versionName:" + getPackageVersion());

		return tm.getDeviceId();
	}

	public static String getDeviceModel() {
		return android.os.Build.MODEL;
	}

	public static String getDeviceSdk() {
		return android.os.Build.VERSION.SDK;
	}

	public static String getDeviceOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	/**
	 * Returns an empty string if the package info is not found.
	 */
	public static String getPackageVersion() {
		PackageManager pm = getInstance().getPackageManager();
		String versionName = "";
		try {
			PackageInfo pi = pm
					.getPackageInfo(getInstance().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Can be called from any thread. The URL is queued for the handler, which starts an
	 * ACTION_VIEW intent.
	 */
	public static void openWeb(String url) {
		Message message = new Message();
		message.what = OPEN_EXTERNAL_WEB_VIEW;
		message.obj = url;
		BFActivity.getInstance().handler.sendMessage(message);
	}

	/**
	 * Queues the URL for the handler, which opens it in the embedded page.
	 */
	public static void openNewsWeb(String url) {
		Message message = new Message();
		message.what = OPEN_EMBED_WEB_VIEW;
		message.obj = url;
		BFActivity.getInstance().handler.sendMessage(message);
	}

	/**
	 * Deletes depth-first: children go before their directory, because File.delete fails on a
	 * non-empty directory. A missing path returns at once, and delete results are ignored.
	 */
	public static void deleteAllFile(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File item : files) {
				deleteAllFile(item.getAbsolutePath());
			}
		}
		file.delete();
	}

	/**
	 * Reports a "login" analytics event with the player id as a string.
	 */
	public static void umengLoginEvent(int pId) {
		MobclickAgent.onEvent(BFActivity.getInstance(), "login",
				String.valueOf(pId));
	}

	/**
	 * Both the finish and the cancel callbacks report a closed pay view to native code, so native
	 * code cannot tell them apart.
	 */
	public static void zendanixStartPay(String orderId, int requestAmount,
			String coinName) {
		GameSDK.startPay(BFActivity.getInstance(), 1, orderId, 0, 10,
				coinName, new GameSDKPaymentListener() {

					@Override
					public void onPayFinished() {
						Log.d("", "onPayFinished");
						BFNative.onPayEmbedWebViewClosed();
					}

					@Override
					public void onPayCancelled() {
						Log.d("", "onPayCancelled");
						BFNative.onPayEmbedWebViewClosed();
					}
				});
	}

	/**
	 * Ends the app by killing its own process.
	 */
	public static void reLogin() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
