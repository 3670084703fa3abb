/*
 * Starts the GameSDK with a packet ID read from manifest meta-data. When login succeeds, it checks
 * an MD5 of the lower-cased account, the timestamp and a key against the SDK's verify value. On a
 * match it saves login mode 2 and a "userId-sessionId" session in the Cocos2dx prefs and starts
 * BFActivity. On a mismatch it shows a toast. Cancelling login finishes this activity. BFService
 * notifications also open it.
 */
package com.zalvitro.bfygzz;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import mobi.zendanix.sdk.game.GameSDK;
import mobi.zendanix.sdk.game.GameSDKLoginListener;
import mobi.zendanix.sdk.game.object.UserInfo;
import mobi.zendanix.sdk.util.Hash;

public class ZendanixInitActvity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initSDK();
		getIntent().getBooleanExtra("isClear",false);
		Log.d("","ZendanixInitActvity:onCreate");
	}
	
	private void initSDK()
	{
		// Stays "0" if the package lookup fails. A missing meta-data key also yields "0", because
		// Bundle.getInt defaults to 0.
		String packetId = "0";
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			packetId = String.valueOf(appInfo.metaData.getInt("ZENDANIX_PACKET_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		GameSDK.initSDK(this, packetId,
				new GameSDKLoginListener() {

					@Override
					public void onLoginSucess(UserInfo userInfo) {
						Log.d("", "onLoginSucess");
						String verKey = "YOUR_ZENDANIX_LOGIN_KEY";
						String verify = Hash.MD5(userInfo.getLoginAccount()
								.toLowerCase() + userInfo.getTimeStamp() + verKey);
						// The comparison ignores case, so upper- and lower-case hex digests both
						// pass.
						if (verify.equalsIgnoreCase(userInfo.getVerify())) {
							String userId = userInfo.getLoginAccount();
							String sessionId = userInfo.getSessionId();

							SharedPreferences pref = getSharedPreferences(
									"Cocos2dxPrefsFile", MODE_PRIVATE);

							// For example, account "abc" with session "s1" gives "abc-s1".
							String token = userId + "-" + sessionId;
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("CCUSERDEFAULT_LOGIN_MODE", 2);

							Log.d("", "session:" + token);
							editor.putString("session", token);
							editor.commit();
							Intent intent = new Intent(
									ZendanixInitActvity.this, BFActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(ZendanixInitActvity.this, "检验失败！",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onLoginCancelled() {
						Log.d("", "onLoginCancelled");
						ZendanixInitActvity.this.finish();
					}
				});
	}

}
