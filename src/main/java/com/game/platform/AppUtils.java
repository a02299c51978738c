/*
 * Reads and writes plain text on the system clipboard through the activity PlatformDalan holds, so
 * that activity must be set before either method is called.
 */
package com.game.platform;

import android.content.Context;
import android.text.ClipboardManager;

public class AppUtils {

    public static String getClipText() {
        ClipboardManager clipboard = (ClipboardManager) PlatformDalan.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = clipboard.getText();
        // A null clipboard text is returned as an empty string, so callers never get null.
        return text == null ? "" : text.toString();
    }

    public static void setClipText(final String content) {
        // The write is posted to the UI thread and returns at once; a failure there is only
        // printed.
        PlatformDalan.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager clipboard = (ClipboardManager) PlatformDalan.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
