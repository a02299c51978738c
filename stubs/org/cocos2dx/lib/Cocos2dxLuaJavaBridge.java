// Stand-in for the Cocos2d-x engine's Lua-Java bridge: no Lua runs here. Each call logs, under
// the tag "LuaBridge", the handle or global name and the string that Lua would get.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
	private static final String TAG = "LuaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		// A fixed 0 here; in Cocos2d-x these methods are native.
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		Log.i(TAG, "global " + luaFunctionName + " " + value);
		return 0;
	}
}
