/*
 * Native engine entry points: pay view closed, and director shutdown.
 */
package com.zalvitro.bfygzz;

public class BFNative {

	public static native void onPayEmbedWebViewClosed();

	public static native void dirctorEnd();
}
