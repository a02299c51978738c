/*
 * Makes the calls a game host makes, in order (init, login, login response, role info, payment),
 * against the stubbed SDK and bridge, asserting nothing and echoing Android log output to standard
 * out.
 */
package com.game.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start: does the host's part (the game's Activity and its Lua scripts) and no more. */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PlatformDalan.initPlatform(activity);
		PlatformDalan.login(7);
		PlatformDalan.loginRsp(0, "u1", "t1");
		PlatformDalan.submitLoginInfo("loginSuccess", "r1", "Ann", "s1", "Server 1", 10, 2, 500);
		PlatformDalan.pay(8, "order1", 6, "Gems", "r1", "Ann", "s1", "http://localhost/pay");
		// The GL view stub posts to the main Looper, so the Lua replies queued by these calls run
		// and print only once it is idled here.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
