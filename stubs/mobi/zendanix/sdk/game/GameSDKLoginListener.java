// Stand-in for the platform SDK's sign-in listener (the SDK can't be had here).
package mobi.zendanix.sdk.game;

import mobi.zendanix.sdk.game.object.UserInfo;

public interface GameSDKLoginListener {

	void onLoginSucess(UserInfo userInfo);

	void onLoginCancelled();
}
