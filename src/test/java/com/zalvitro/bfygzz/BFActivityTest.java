package com.zalvitro.bfygzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import mobi.zendanix.sdk.game.activity.PaymentUnionPayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BFActivityTest {

	private static final String DEVICE_ID = "860000000000001";
	private static final String URL = "https://news.example/today";

	private Context app;
	private NotificationManager notifications;
	private ActivityController<BFActivity> controller;
	private BFActivity game;

	@Before
	public void startGame() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(BFConfig.NOTIFICATION_ID, new Notification());
		controller = Robolectric.buildActivity(BFActivity.class).setup();
		game = controller.get();
	}

	private static long logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(msg)).count();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pressBack() {
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private WebView page() {
		return game.findViewById(R.id.web_view);
	}

	@Test
	public void startKeepsScreenOnClearsNotificationsAndSavesDeviceToken() {
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(1, logged("MobclickAgent", "onError " + BFActivity.class.getName()));
		assertEquals(DEVICE_ID, game.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("devicetoken", null));

		controller.pause();
		assertEquals(BFService.class.getName(), shadowOf(game).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void backKeyAsksBeforeEndingTheGame() {
		pressBack();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出游戏", shadowOf(dialog).getTitle());
		assertEquals("确认退出远古战歌？", shadowOf(dialog).getMessage());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(game.isFinishing());

		pressBack();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void embeddedPageKeepsItsOwnSiteAndClosesByButtonScriptOrBackKey() {
		BFActivity.openNewsWeb(URL);
		idle();
		WebView web = page();
		assertEquals(URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().supportZoom());
		assertTrue(web.getSettings().getUseWideViewPort());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, URL + "/pay"));
		assertEquals(URL + "/pay", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals(URL + "/pay", shadowOf(web).getLastLoadedUrl());
		idle();
		assertEquals(Uri.parse("https://elsewhere.example/"), shadowOf(game).getNextStartedActivity().getData());
		game.findViewById(R.id.btn_close).performClick();
		assertNull(page());

		BFActivity.openNewsWeb(URL);
		idle();
		((BFActivity.JSOnClick) shadowOf(page()).getJavascriptInterface("BF")).onBackToGame(0);
		idle();
		assertNull(page());

		BFActivity.openNewsWeb(URL);
		idle();
		pressBack();
		assertNull(page());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(game.isFinishing());
	}

	@Test
	public void externalPageOpensInTheBrowser() {
		BFActivity.openWeb(URL);
		idle();
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(URL), view.getData());
	}

	@Test
	public void deviceAndAppFacts() {
		ShadowBuild.setModel("BF-Phone");
		assertEquals(DEVICE_ID, BFActivity.getDeviceID());
		assertEquals("BF-Phone", BFActivity.getDeviceModel());
		assertEquals("35", BFActivity.getDeviceSdk());
		assertEquals(android.os.Build.VERSION.RELEASE, BFActivity.getDeviceOsVersion());
		assertEquals("1.0", BFActivity.getPackageVersion());
	}

	@Test
	public void deleteAllFileRemovesATreeAndLeavesAMissingPathAlone() throws IOException {
		File root = new File(game.getFilesDir(), "update");
		File keep = new File(game.getFilesDir(), "keep.txt");
		assertTrue(new File(root, "a/b").mkdirs());
		for (File f : new File[] { new File(root, "top.txt"), new File(root, "a/b/deep.txt"), keep }) {
			new FileWriter(f).append("x").close();
		}

		BFActivity.deleteAllFile(root.getPath());
		BFActivity.deleteAllFile(new File(root, "missing").getPath());

		assertFalse(root.exists());
		assertTrue(keep.exists());
	}

	@Test
	public void analyticsReachTheAgent() {
		BFActivity.umengLoginEvent(7);
		assertEquals(1, logged("MobclickAgent", "onEvent login 7"));
		assertEquals(1, logged("MobclickAgent", "onResume " + BFActivity.class.getName()));
	}

	private static PaymentUnionPayActivity unionPayAnswers(String xml) {
		Intent answer = new Intent(RuntimeEnvironment.getApplication(), PaymentUnionPayActivity.class).putExtra("xml", xml);
		return Robolectric.buildActivity(PaymentUnionPayActivity.class, answer).create().get();
	}

	@Test
	public void paymentResultReachesTheGame() {
		BFActivity.zendanixStartPay("order-1", 10, "元宝");

		assertTrue(unionPayAnswers("<upomp><respCode>0000</respCode></upomp>").isFinishing());
		assertEquals(1, logged("", "onPayFinished"));
		assertTrue(unionPayAnswers("<upomp><respCode>-9999</respCode></upomp>").isFinishing());
		assertEquals(1, logged("", "onPayCancelled"));
		assertTrue(unionPayAnswers("<upomp><respCode>0001</respCode></upomp>").isFinishing());
		assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());

		assertTrue(unionPayAnswers("").isFinishing());
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(1, logged("", "onPayFinished"));
		assertEquals(1, logged("", "onPayCancelled"));
	}

	@Test
	public void reLoginKillsTheOwnProcess() {
		BFActivity.reLogin();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
