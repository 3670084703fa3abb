package com.zalvitro.bfygzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class BFServiceTest {

	private Context app;
	private SharedPreferences pref;
	private PushServer push;

	@Before
	public void startPushServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		pref = app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		push = new PushServer(0);
		BFConfig.SERVER_IP = "127.0.0.1:" + push.getPort();
	}

	@After
	public void stopPushServer() {
		push.stop();
	}

	private void appProcessIs(int importance) {
		RunningAppProcessInfo info = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		info.importance = importance;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(info));
	}

	/** Runs the service as the host does until it posted a notification or the time is up, then destroys it. */
	private List<Notification> runService(long millis) throws InterruptedException {
		NotificationManager nMgr = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<BFService> service = Robolectric.buildService(BFService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + millis;
		while (shadowOf(nMgr).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		service.destroy();
		return shadowOf(nMgr).getAllNotifications();
	}

	@Test
	public void inTheBackgroundNewMessagesBecomeNotifications() throws InterruptedException {
		pref.edit().putInt("p_id", 7).putString("devicetoken", "dev-1").putInt("since_id", 1).commit();
		push.add("seen before");
		push.add("体力已满");
		appProcessIs(RunningAppProcessInfo.IMPORTANCE_SERVICE);

		List<Notification> shown = runService(10000);

		assertEquals("pid=7&device_token=dev-1&since_id=1", push.lastQuery());
		assertEquals(1, shown.size());
		Notification noti = shown.get(0);
		assertEquals("远古战歌", noti.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("体力已满", noti.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(ZendanixInitActvity.class.getName(),
				shadowOf(noti.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(2, pref.getInt("since_id", 0));
	}

	@Test
	public void inTheForegroundNothingIsAsked() throws InterruptedException {
		pref.edit().putInt("p_id", 7).putString("devicetoken", "dev-1").commit();
		push.add("体力已满");
		appProcessIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

		assertTrue(runService(1000).isEmpty());
		assertNull(push.lastQuery());
	}

	@Test
	public void withoutPlayerIdTheServiceStopsItself() {
		pref.edit().putString("devicetoken", "dev-1").commit();
		BFService service = Robolectric.buildService(BFService.class).create().startCommand(0, 1).get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
