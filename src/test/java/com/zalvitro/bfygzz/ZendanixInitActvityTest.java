package com.zalvitro.bfygzz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import mobi.zendanix.sdk.game.GameSDK;
import mobi.zendanix.sdk.game.object.UserInfo;
import mobi.zendanix.sdk.util.Hash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZendanixInitActvityTest {

	private static final String TIME = "1700000000";
	private static final String VERIFY = Hash.MD5("player1" + TIME + "YOUR_ZENDANIX_LOGIN_KEY");

	@After
	public void signOut() {
		GameSDK.setSignedInUser(null);
	}

	/** The README's start command: the launcher signs in and the game screen comes up. */
	@Test
	public void signedInUserReachesTheGame() {
		GameSDK.setSignedInUser(new UserInfo("Player1", TIME, VERIFY.toUpperCase(), "s42"));
		ZendanixInitActvity init = Robolectric.setupActivity(ZendanixInitActvity.class);

		assertTrue(ShadowLog.getLogsForTag("GameSDK").stream().anyMatch(l -> l.msg.equals("initSDK packetId=1001")));
		SharedPreferences pref = init.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		assertEquals(2, pref.getInt("CCUSERDEFAULT_LOGIN_MODE", 0));
		assertEquals("Player1-s42", pref.getString("session", null));
		Intent started = shadowOf(init).getNextStartedActivity();
		assertEquals(BFActivity.class.getName(), started.getComponent().getClassName());
		assertSame(Robolectric.buildActivity(BFActivity.class, started).setup().get(), BFActivity.getInstance());
	}

	@Test
	public void verifyThatDoesNotMatchStartsNothing() {
		GameSDK.setSignedInUser(new UserInfo("Player1", TIME + "1", VERIFY, "s42"));
		ZendanixInitActvity init = Robolectric.setupActivity(ZendanixInitActvity.class);

		assertEquals("检验失败！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());
		assertNull(init.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getString("session", null));
	}

	@Test
	public void cancelledSignInFinishes() {
		ZendanixInitActvity init = Robolectric.setupActivity(ZendanixInitActvity.class);

		assertTrue(init.isFinishing());
		assertNull(shadowOf(init).getNextStartedActivity());
	}
}
