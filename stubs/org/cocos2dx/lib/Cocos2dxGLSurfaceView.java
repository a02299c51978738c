// Stand-in for the Cocos2d-x engine's GL view: not the engine. A Handler on the main Looper plays
// the GL thread, so queued events run later, in order, off the caller's stack.
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView {
	private static Cocos2dxGLSurfaceView instance;
	private final Handler glThread = new Handler(Looper.getMainLooper());

	public static synchronized Cocos2dxGLSurfaceView getInstance() {
		// Made on first call here, unlike Cocos2d-x, whose constructor sets it.
		if (instance == null) {
			instance = new Cocos2dxGLSurfaceView();
		}
		return instance;
	}

	public void queueEvent(Runnable event) {
		glThread.post(event);
	}
}
