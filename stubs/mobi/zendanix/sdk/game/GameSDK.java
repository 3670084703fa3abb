// Stand-in for the platform's sign-in and billing SDK (its service can't be had here).
// Sign-in answers cancelled unless a test's own call to setSignedInUser has set the user; it makes no verify.
// Billing answers unpaid: startPay keeps the listener, and a result reaches it only through
// PaymentUnionPayActivity, as the UnionPay plugin delivers it.
package mobi.zendanix.sdk.game;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import mobi.zendanix.sdk.game.object.UserInfo;

public class GameSDK {

	private static final String TAG = "GameSDK";

	private static UserInfo signedInUser;
	private static GameSDKPaymentListener paymentListener;

	private final Context context;

	private GameSDK(Context context) {
		this.context = context;
	}

	public static GameSDK getInstance(Context context) {
		return new GameSDK(context);
	}

	/** A test's own call: the user that the next sign-in answers with, or null for cancelled. */
	public static void setSignedInUser(UserInfo user) {
		signedInUser = user;
	}

	public static void initSDK(Activity activity, String packetId, GameSDKLoginListener listener) {
		Log.d(TAG, "initSDK packetId=" + packetId);
		if (signedInUser == null) {
			listener.onLoginCancelled();
		} else {
			listener.onLoginSucess(signedInUser);
		}
	}

	public static void startPay(Activity activity, int payType, String orderId, int amount, int ratio,
			String coinName, GameSDKPaymentListener listener) {
		Log.d(TAG, "startPay " + orderId + " " + coinName);
		paymentListener = listener;
	}

	public void notifyPaymentFinish() {
		if (paymentListener != null) {
			paymentListener.onPayFinished();
		}
	}

	public void notifyPaymentCancelled() {
		if (paymentListener != null) {
			paymentListener.onPayCancelled();
		}
	}

	public void makeToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
