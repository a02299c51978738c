/*
 * Checks that AppUtils gives an empty clipboard text before any write and the written text after,
 * with a built Robolectric Activity set as current first.
 */
package com.game.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	@Test
	public void clipboardReadsEmptyThenWhatWasWritten() {
		PlatformDalan.setCurrentActivity(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("", AppUtils.getClipText());
		AppUtils.setClipText("abc");
		assertEquals("abc", AppUtils.getClipText());
	}
}
