// Stand-in for the platform SDK's signed-in user (the SDK can't be had here).
package mobi.zendanix.sdk.game.object;

public class UserInfo {

	private final String loginAccount;
	private final String timeStamp;
	private final String verify;
	private final String sessionId;

	public UserInfo(String loginAccount, String timeStamp, String verify, String sessionId) {
		this.loginAccount = loginAccount;
		this.timeStamp = timeStamp;
		this.verify = verify;
		this.sessionId = sessionId;
	}

	public String getLoginAccount() {
		return loginAccount;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public String getVerify() {
		return verify;
	}

	public String getSessionId() {
		return sessionId;
	}
}
