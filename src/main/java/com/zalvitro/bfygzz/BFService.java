/*
 * Polls a push server on a background thread and shows the results as notifications. It runs only
 * when the game's preferences hold a player ID, a device token and a true push flag. A request is
 * sent only while the app process has service importance. The response body goes to a main-thread
 * handler, which saves max_id as the next since_id and posts each list item. onDestroy clears
 * isRunning to end the loop. sinceID is read by the loop thread and written by the handler.
 */
package com.zalvitro.bfygzz;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BFService extends Service {

	private int pID;
	private String deviceID;
	/**
	 * Volatile because postNotify writes it on the main thread and the loop thread reads it to
	 * build each URL.
	 */
	private volatile int sinceID;
	private NotificationLoop nLoop;
	/**
	 * Pause between polls in milliseconds, so one poll per 10 seconds at most.
	 */
	private int sleepLength = 10000;
	/**
	 * Volatile so the loop thread sees onDestroy clearing it.
	 */
	private volatile boolean isRunning;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public final int WHAT_POST_NOTIFY = 1;

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.d("", "BFService onStart");
		nLoop = new NotificationLoop();
		SharedPreferences pref = getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);

		// All three values come from the same prefs file that BFActivity and the game write to.
		pID = pref.getInt("p_id", 0);
		deviceID = pref.getString("devicetoken", "");
		sinceID = pref.getInt("since_id", 0);

		
		Log.d("", "pid:" + pID);
		
		boolean isTurnOnPush = pref.getBoolean(
				"CCUSERDEFAULT_IS_TURN_OFF_PUSH_MESSAGE", true);

		// The service stops unless pID is non-zero, the token is non-empty and the boolean under
		// that key is true. If the key is missing, the boolean defaults to true.
		if (pID == 0 || deviceID == null || deviceID.equals("") || !isTurnOnPush) {
			stopSelf();
			Log.d("", "stopSelf");
		} else {
			// Set before the thread starts, or the while condition would exit at once.
			isRunning = true;
			new Thread(nLoop).start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
		Log.d("", "service onDestory()");
	}

	class NotificationLoop implements Runnable {

		@Override
		public void run() {
			String TAG = "BF_NOTIFCATION";
			Log.d(TAG, "loop start");
			while (isRunning) {
				// For pID 5 and sinceID 0, the query ends pid=5&device_token=<token>&since_id=0.
				String nUrl = String.format("http://%s%s?pid=%d&device_token=%s&since_id=%d",BFConfig.SERVER_IP ,BFConfig.GET_GAME_PUSH, pID,
						deviceID, sinceID);
				
				boolean isBackground = false;
				
				ActivityManager aMgr =  (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<RunningAppProcessInfo> infos = aMgr.getRunningAppProcesses();
				// The flag becomes true only if this package's process reports IMPORTANCE_SERVICE.
				for(RunningAppProcessInfo item:infos)
				{
					if(item.processName.equals(getPackageName()) && item.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE )
					{
						isBackground = true;
					}
				}
				
				if(isBackground)
				{
					// A new client is made for each request and closed in finally, even on
					// IOException.
					AndroidHttpClient client = AndroidHttpClient.newInstance("GET");
					HttpGet method = new HttpGet(nUrl);
					try {
						HttpResponse response = client.execute(method,
								new BasicHttpContext());
						int status = response.getStatusLine().getStatusCode();
						if (status == HttpStatus.SC_OK) {
							String result = EntityUtils.toString(response.getEntity(), "UTF-8");
							Log.d(TAG, result);
							Message msg = new Message();
							msg.what = WHAT_POST_NOTIFY;
							msg.obj = result;
							// The body goes to the main-thread handler, so parsing and
							// notifications happen there.
							handler.sendMessage(msg);
						} else {
							// For a non-200 status, the body is read only to log it.
							String errorStr = EntityUtils.toString(response
									.getEntity());
							Log.e(TAG, "request err,status:" + status);
							Log.e(TAG, "Response Entity:\n" + errorStr);
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						client.close();
					}
				}
				// The loop sleeps whether or not it polled. An interrupt is only logged and the
				// loop continues.
				try {
					System.out.println("wait for notifcation");
					Thread.sleep(sleepLength);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_POST_NOTIFY: {
				try {
					postNotify(msg.obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			default:
				break;
			}
		}

	};

	/**
	 * Acts only if code is 200 and max_id is present. max_id is saved before "list" is read, so a
	 * missing list still advances since_id. Every item uses the same NOTIFICATION_ID, so each
	 * replaces the last: a list of 3 leaves only the third visible.
	 */
	public void postNotify(String result) throws JSONException {
		JSONObject jObject = new JSONObject(result);
		if ((jObject.getInt("code") == 200) && jObject.has("max_id")) {
			sinceID = jObject.getInt("max_id");
			SharedPreferences pref = getSharedPreferences(
					"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
			pref.edit().putInt("since_id", sinceID).commit();
			
			JSONArray jArray = jObject.getJSONArray("list");
			if (jArray != null && jArray.length() != 0) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject item = jArray.getJSONObject(i);
					String content = item.getString("content");

					NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					Notification noti = new Notification(R.drawable.icon_general,
							content, System.currentTimeMillis());
					noti.setLatestEventInfo(this, "远古战歌", content,
							PendingIntent.getActivity(this, 0, new Intent(
									BFService.this, ZendanixInitActvity.class),
									0));
					nMgr.notify(BFConfig.NOTIFICATION_ID, noti);
				}
			}
		}
	}
}
