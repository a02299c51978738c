// Stand-in for the channel SDK's game info: not the SDK. It keeps the game id it returns.
package com.ijunhai.sdk.common.util;

public class SdkInfo {
	private static final SdkInfo instance = new SdkInfo();
	public static String gameId = "100";

	public static SdkInfo getInstance() {
		return instance;
	}

	public String getGameId() {
		return gameId;
	}
}
