// Stand-in for the platform SDK's string helper (the SDK can't be had here): E tells a null or empty string.
package mobi.zendanix.sdk.util;

import android.text.TextUtils;

public class k {

	public static boolean E(String text) {
		return TextUtils.isEmpty(text);
	}
}
