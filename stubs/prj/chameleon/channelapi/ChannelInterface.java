// Stand-in for the channel sign-in/billing SDK: not the SDK, and no service is reached. Each call
// answers at once through its callback with the code (and data) kept in these fields; buy answers
// unpaid. onLoginRsp, buy and uploadUserData log, under the tag "Channel", what they received.
package prj.chameleon.channelapi;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class ChannelInterface {
	private static final String TAG = "Channel";
	public static int initCode = 0;
	public static int loginCode = 0;
	public static JSONObject loginData = new JSONObject(Map.of("session_id", "local-session"));
	public static int logoutCode = 22;
	public static int exitCode = 26;
	public static JSONObject exitData = new JSONObject();
	public static int buyCode = 1;
	public static String channelId = "1";
	public static String gameChannelId = "1";
	public static AccountActionListener accountListener;

	public static void init(Activity gameActivity, boolean isDebug, IDispatcherCb cb) {
		cb.onFinished(initCode, null);
	}

	public static void login(Activity gameActivity, IDispatcherCb cb, AccountActionListener listener) {
		accountListener = listener;
		cb.onFinished(loginCode, loginData);
	}

	public static String getChannelID() {
		return channelId;
	}

	public static String getGameChannelId() {
		return gameChannelId;
	}

	public static void onLoginRsp(String loginRsp) {
		Log.i(TAG, "onLoginRsp " + loginRsp);
	}

	public static void logout(Activity gameActivity, IDispatcherCb cb) {
		cb.onFinished(logoutCode, null);
	}

	public static void buy(Activity gameActivity, String orderId, String roleId, String roleName, String serverId,
			String productName, String money, String productDesc, int count, int cents, String payurl, IDispatcherCb cb) {
		Log.i(TAG, "buy " + orderId + " " + roleId + " " + roleName + " " + serverId + " " + productName + " "
				+ money + " " + productDesc + " " + count + " " + cents + " " + payurl + " code=" + buyCode);
		cb.onFinished(buyCode, null);
	}

	public static void exit(Activity gameActivity, IDispatcherCb cb) {
		cb.onFinished(exitCode, exitData);
	}

	public static void uploadUserData(Activity gameActivity, HashMap<String, Object> params) {
		Log.i(TAG, "uploadUserData " + new JSONObject(params));
	}
}
