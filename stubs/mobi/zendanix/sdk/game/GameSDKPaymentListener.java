// Stand-in for the platform SDK's payment listener (the SDK can't be had here).
package mobi.zendanix.sdk.game;

public interface GameSDKPaymentListener {

	void onPayFinished();

	void onPayCancelled();
}
