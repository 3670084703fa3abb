/*
 * Push server host, poll path and notification ID that BFService uses.
 */
package com.zalvitro.bfygzz;

public class BFConfig {

	public static String SERVER_IP = "push-api.example";
	
	public static String GET_GAME_PUSH = "/game.push";
	
	public static int NOTIFICATION_ID = 1;
}
