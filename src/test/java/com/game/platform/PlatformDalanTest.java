/*
 * Tests PlatformDalan between the game's Lua handles and the channel SDK, whose stubs answer at
 * once with codes kept in static fields and log what they receive. Results are read from
 * Robolectric's log under the tags "LuaBridge" and "Channel" after idling the main Looper, where
 * the GL view stub runs queued events. setUp restores the static init flag and stub codes, and
 * each test calls initPlatform before the call it checks. Exits are seen through a SecurityManager
 * that turns System.exit into a caught exception.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import prj.chameleon.channelapi.ChannelInterface;

@RunWith(RobolectricTestRunner.class)
public class PlatformDalanTest {
	/**
	 * What the switch-account global call logs; the trailing space is where the stub appends the
	 * passed string, which is empty.
	 */
	private static final String SWITCH = "global floatSwitchAccount ";
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		// isInit is a private static, so it is cleared by reflection to keep one test's
		// initPlatform from carrying into the next.
		Field isInit = PlatformDalan.class.getDeclaredField("isInit");
		isInit.setAccessible(true);
		isInit.set(null, false);
		// Stub defaults restored because tests change them; the session id is set to s1 so login
		// replies can be matched.
		ChannelInterface.initCode = 0;
		ChannelInterface.loginCode = 0;
		ChannelInterface.loginData = new JSONObject(Map.of("session_id", "s1"));
		ChannelInterface.logoutCode = 22;
		ChannelInterface.exitCode = 26;
		ChannelInterface.exitData = new JSONObject();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static List<String> logs(String tag) {
		// Idling first runs events queued through the GL view stub; ShadowLog keeps earlier
		// entries, so lists grow across calls within a test.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
	}

	/** Runs the action, then the main Looper, and tells whether System.exit was called. */
	private static boolean exits(Runnable action) {
		boolean[] exited = {false};
		System.setSecurityManager(new SecurityManager() {
			// Every other permission is allowed, which lets the finally block remove this manager
			// again.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				// Throwing keeps the JVM alive; the exception is caught below, from the action or
				// from events run while idling.
				exited[0] = true;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
			// Inside the try so an exit from a posted event is caught too.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// the exit, caught
		} finally {
			System.setSecurityManager(null);
		}
		return exited[0];
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
	}

	@Test
	public void initFailureShowsQuitDialogAndLoginCallsNothing() {
		ChannelInterface.initCode = 1;
		PlatformDalan.initPlatform(activity);
		PlatformDalan.login(7);
		assertEquals(List.of(), logs("LuaBridge"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("初始化失败，请退出游戏！", shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertTrue(exits(() -> click(dialog, AlertDialog.BUTTON_POSITIVE)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loginSendsSessionOnceOnTheGlQueueAndAccountLogoutSwitches() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.login(7);
		// Empty before idling: the reply to Lua is queued on the GL view, not made on the caller's
		// stack.
		assertEquals(List.of(), ShadowLog.getLogsForTag("LuaBridge"));
		// s1 comes from loginData and 100 from SdkInfo's gameId; the handle is released right
		// after its one call.
		assertEquals(List.of("call 7 success|1|s1|1|100|1", "release 7"), logs("LuaBridge"));
		// The stub's login kept the listener PlatformDalan passed, so this plays the channel
		// logging the account out.
		ChannelInterface.accountListener.onAccountLogout();
		assertEquals(SWITCH, logs("LuaBridge").get(2));
	}

	@Test
	public void loginFailsOnNonzeroCodeOrMissingSession() {
		PlatformDalan.initPlatform(activity);
		ChannelInterface.loginCode = 5;
		PlatformDalan.login(7);
		ChannelInterface.loginCode = 0;
		ChannelInterface.loginData = new JSONObject();
		PlatformDalan.login(8);
		// Both failures answer "faild" as spelled and still release the handle.
		assertEquals(List.of("call 7 faild", "release 7", "call 8 faild", "release 8"), logs("LuaBridge"));
	}

	@Test
	public void loginRspSendsCodeAndLoginInfo() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.loginRsp(0, "u1", "t1");
		// Compared as a string, so the key order code, loginInfo, uid, token is part of the check.
		assertEquals(List.of("onLoginRsp {\"code\":0,\"loginInfo\":{\"uid\":\"u1\",\"token\":\"t1\"}}"), logs("Channel"));
	}

	@Test
	public void switchAccountRegistersTheHandleForTheNextRecall() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.switchAccount(5);
		PlatformDalan.recallLua("x");
		// switchAccount only stores handle 5; recallLua then calls it with x and releases it, with
		// no channel call.
		assertEquals(List.of("call 5 x", "release 5"), logs("LuaBridge"));
		assertEquals(List.of(), logs("Channel"));
	}

	@Test
	public void logoutSwitchesOnlyOn22() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.logout(3);
		assertEquals(List.of(SWITCH), logs("LuaBridge"));
		ChannelInterface.logoutCode = 0;
		// Code 0 adds nothing; the list is the same because earlier entries stay in ShadowLog.
		PlatformDalan.logout(3);
		assertEquals(List.of(SWITCH), logs("LuaBridge"));
	}

	@Test
	public void payBuysWithMoneyAsStringAndTimes100AndCallsNoLua() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.pay(4, "o1", 6, "Gems", "r1", "Ann", "s1", "url");
		// In stub order: product name Gems, money "6", description Gems, count 1, cents 600 (6
		// times 100); buy code 1 leaves handle 4 uncalled.
		assertEquals(List.of("buy o1 r1 Ann s1 Gems 6 Gems 1 600 url code=1"), logs("Channel"));
		assertEquals(List.of(), logs("LuaBridge"));
	}

	@Test
	public void exitGameContinuesOrQuitsByCodeAndContent() throws Exception {
		PlatformDalan.initPlatform(activity);
		ChannelInterface.exitCode = 25;
		// Code 25 with no content keeps the game running, as does content 33; content 34 finishes
		// the Activity and exits.
		assertFalse(exits(() -> PlatformDalan.exitGame(1)));
		ChannelInterface.exitData = new JSONObject().put("content", 33);
		assertFalse(exits(() -> PlatformDalan.exitGame(1)));
		assertFalse(activity.isFinishing());
		ChannelInterface.exitData = new JSONObject().put("content", 34);
		assertTrue(exits(() -> PlatformDalan.exitGame(1)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void exitGameWithoutChannelUiAsksFirst() {
		PlatformDalan.initPlatform(activity);
		// With the default exit code 26 the game shows its own dialog instead.
		PlatformDalan.exitGame(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出", shadowOf(dialog).getTitle().toString());
		assertFalse(exits(() -> click(dialog, AlertDialog.BUTTON_NEGATIVE)));
		assertFalse(activity.isFinishing());
		PlatformDalan.exitGame(1);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exits(() -> click(again, AlertDialog.BUTTON_POSITIVE)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void submitLoginInfoUploadsActionNumberRoleAndCash() throws Exception {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.submitLoginInfo("loginSuccess", "r1", "", "s1", "S 1", 10, 2, 500);
		PlatformDalan.submitLoginInfo("createRole", "r1", "Ann", "s1", "S 1", 10, 2, 500);
		PlatformDalan.submitLoginInfo("levelUp", "r1", "Ann", "s1", "S 1", 10, 2, 500);
		PlatformDalan.submitLoginInfo("other", "r1", "Ann", "s1", "S 1", 10, 2, 500);
		List<String> uploads = logs("Channel");
		assertEquals(3, uploads.size());
		for (int i = 0; i < 3; i++) {
			JSONObject params = new JSONObject(uploads.get(i).substring("uploadUserData ".length()));
			// loginSuccess, createRole and levelUp map to actions 1, 2 and 3; an empty role name
			// is sent as "default".
			assertEquals(i + 1, params.getInt("action"));
			assertEquals(i == 0 ? "default" : "Ann", params.getString("roleName"));
			assertEquals(500, params.getInt("balance"));
		}
	}

	@Test
	public void changeAccountTipIsNotCancelableAndSwitches() {
		PlatformDalan.initPlatform(activity);
		PlatformDalan.changeAccountTip();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		click(dialog, AlertDialog.BUTTON_POSITIVE);
		assertEquals(List.of(SWITCH), logs("LuaBridge"));
	}

	@Test
	public void destroyGameFinishesTheCurrentActivityAndExits() {
		PlatformDalan.initPlatform(activity);
		Activity current = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformDalan.setCurrentActivity(current);
		assertEquals(current, PlatformDalan.getGameActivity());
		// destroyGame acts on the current Activity set above, not the one given to initPlatform.
		assertTrue(exits(PlatformDalan::destroyGame));
		assertTrue(current.isFinishing());
		assertFalse(activity.isFinishing());
	}
}
