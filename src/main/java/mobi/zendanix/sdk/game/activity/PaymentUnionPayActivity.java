/*
 * Reads a payment result passed as XML in the intent's "xml" extra, reports success, cancellation
 * or failure to the GameSDK instance, then closes itself.
 */
package mobi.zendanix.sdk.game.activity;

import android.app.Activity;
import android.os.Bundle;

import mobi.zendanix.sdk.game.GameSDK;
import mobi.zendanix.sdk.util.k;

public class PaymentUnionPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		String response = getIntent().getExtras().getString("xml");
		if (!k.E(response)) {
			// respCode 0000 means success, -9999 means the user cancelled
			if (response.indexOf("<respCode>0000</respCode>") > 0) {
				GameSDK.getInstance(this).notifyPaymentFinish();
			} else if (response.indexOf("<respCode>-9999</respCode>") > 0) {
				GameSDK.getInstance(this).notifyPaymentCancelled();
			} else {
				// Any other response, including one with no respCode, shows a failure toast
				// instead of a callback.
				GameSDK.getInstance(this).makeToast("支付失败！");
			}
		}

		// This runs on every path, including when k.E rejects the response.
		finish();
	}
}
