/*
 * Connects the game's Lua scripts to a channel SDK through static methods that share one activity,
 * an init flag and a stored Lua callback handle. initPlatform must run first: it stores the
 * activity and marks the SDK ready when init reports success. Requests from Lua are posted to the
 * UI thread, where they store their callback handle and call the SDK. Results go back to Lua
 * either through recallLua, which hands a string to the stored handle on the GL thread, or through
 * javaCallLuaFunc, which calls a named Lua global. The exit paths finish the activity and then end
 * the process.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.ijunhai.sdk.common.util.SdkInfo;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.ChannelInterface;
import prj.chameleon.channelapi.IDispatcherCb;
import prj.chameleon.channelapi.cbinding.AccountActionListener;

public class PlatformDalan {
	private static final String TAG = "JNI_GameSdk";
	/**
	 * Handle of the Lua function for the pending request. login, switchAccount, logout and pay
	 * each overwrite it, and only recallLua reads it; it is zero until first set.
	 */
	private static int _luaFunc = 0;
	/**
	 * Set only by a success code from the init callback; while it is false, login does nothing but
	 * log.
	 */
	private static boolean isInit = false;
	/**
	 * Activity used for every SDK call, dialog and exit. It is set by initPlatform or
	 * setCurrentActivity, and methods that dereference it throw if neither has run.
	 */
	private static Activity _gameActivity = null;

	/**
	 * 设置lua回调函数
	 * @param luaFunc
	 */
	public static void setLuaFunc(int luaFunc) {
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
		_luaFunc = luaFunc;
	}

	/**
	 * 回调lua函数
	 * @param data
	 */
	public static void recallLua(String data) {
		// The handle and data are captured at call time, so a later setLuaFunc does not change
		// which function this queued call reaches.
		class LuaRunnable implements Runnable {
			public int luaFunc;
			public String data;

			public LuaRunnable(int luaFunc, String data) {
				this.luaFunc = luaFunc;
				this.data = data;
			}

			@Override
			public void run() {
				try {
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, this.data);
					// The handle is released after one call, so a registered function gets at most
					// one reply through recallLua, and a new one must be set for the next request.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		// The Lua call is queued on the GL thread rather than run on the caller's thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new LuaRunnable(_luaFunc, data));
	}

	/**
	 * 调用lua函数
	 * @param luaFunctionName
	 * @param value
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String value){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName  + ";value=" + value);
					// Calls a Lua global by name, independent of _luaFunc, and releases nothing.
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName,value);
				}catch (Exception e){
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}


	/**
	 * 切换账号提示框
	 */
	public static void changeAccountTip() {
		// Unlike most methods here, this one is not posted to the UI thread, so it must be called
		// from it. Confirming calls the Lua global floatSwitchAccount, and there is no other way
		// to dismiss the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity);
		ab.setMessage("请重新登录游戏！");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				javaCallLuaFunc("floatSwitchAccount","");
			}
		});
		ab.setCancelable(false);
		ab.show();
	}

	/**
	 * 销毁游戏
	 */
	public static void destroyGame() {
		// finish alone would leave the process running; System.exit(0) ends it right after.
		_gameActivity.finish();
		System.exit(0);
	}

	/**
	 * 返回当前游戏Activity
	 * @return 当前游戏Activity
	 */
	public static Activity getGameActivity() {
		return _gameActivity;
	}

	/**
	 * 初始化平台SDK
	 * @param gameActivity 当前游戏Activity
	 */
	public static void initPlatform(Activity gameActivity) {
		// The activity is stored before init so that the failure dialog in the callback has one to
		// attach to.
		_gameActivity = gameActivity;
		try {
			ChannelInterface.init(_gameActivity, true, new IDispatcherCb() {
				@Override
				public void onFinished(int code, JSONObject jsonObject) {
					if (code == 0) {
						isInit = true;
						Log.d(TAG, "SDK init success");
					}else{
						Log.d(TAG, "SDK init fail");
						// On any nonzero code the player gets a dialog that cannot be cancelled
						// and whose only button ends the process.
						AlertDialog.Builder ab = new AlertDialog.Builder(_gameActivity);
						ab.setMessage("初始化失败，请退出游戏！");
						ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								_gameActivity.finish();
								System.exit(0);
							}
						});
						ab.setCancelable(false);
						ab.show();
					}
				}
			});
		} catch (Exception e) {
			// An exception thrown by init itself is only logged; isInit stays false, so later
			// logins are refused.
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 设置当前游戏Activity
	 * @param gameActivity 当前游戏Activity
	 */
	public static void setCurrentActivity(Activity gameActivity) {
		Log.e(TAG, "setCurrentActivity calling...");
		_gameActivity = gameActivity;
	}

	/**
	 * 调用平台登录SDK
	 * @param luaFunc 登录后回调lua函数
	 */
	public static void login(final int luaFunc) {
		Log.e(TAG, "login calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "login run calling...");
					// The handle is stored before isInit is checked, so it is replaced even when
					// the login is refused and no reply comes.
					setLuaFunc(luaFunc);

					if (isInit) {
						Log.d(TAG, "SDK start login");
						ChannelInterface.login(_gameActivity, new IDispatcherCb() {
							@Override
							public void onFinished(int code, JSONObject jsonObject) {
								if (code == 0) {
									try{
										// On success Lua receives "success|1|session|channel
										// id|game id|game channel id"; for example session "abc",
										// channel "c1", game 7 and game channel "g2" give
										// "success|1|abc|c1|7|g2".
										recallLua("success|1|"+(String) jsonObject.get("session_id")+"|"+ChannelInterface.getChannelID()+"|"
												+ SdkInfo.getInstance().getGameId()+"|"+ChannelInterface.getGameChannelId());
										Log.e(TAG, "success======"+ChannelInterface.getChannelID()+"|"
												+ SdkInfo.getInstance().getGameId()+"|"+ChannelInterface.getGameChannelId());
									}catch(JSONException e){
										e.printStackTrace();
										// A missing session_id falls back to the same "faild"
										// reply as a nonzero code.
										recallLua("faild");
									}
								} else {
									Log.d(TAG, "SDK login fail");
									recallLua("faild");
								}
							}
						}, new AccountActionListener() {
							@Override
							public void onAccountLogout() {
								Log.d(TAG, "SDK logout success");
								// A logout started from the SDK side goes to the Lua global, not
								// to the stored handle.
								javaCallLuaFunc("floatSwitchAccount", "");
							}
						});
					} else {
						Log.d(TAG, "please call init method first");
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void loginRsp(final int code, final String uid, final String token) {
		Log.e(TAG, "loginRsp=========" + uid);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The result is sent to the SDK as JSON text: an object with code and a nested
					// loginInfo object holding uid and token.
					JSONObject jsonObject = new JSONObject(  );
					jsonObject.put("code",code);

					JSONObject loginInfo = new JSONObject(  );
					loginInfo.put("uid", uid);
					loginInfo.put("token", token);
					jsonObject.put("loginInfo",loginInfo);
					ChannelInterface.onLoginRsp(jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void switchAccount(final int luaFunc) {
		Log.e(TAG, "switchAccount calling...");
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "switchAccount run calling...");
					// Only the handle is stored here; no SDK call is made.
					setLuaFunc(luaFunc);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void logout(final int luaFunc) {
		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "logout run calling...");
					setLuaFunc(luaFunc);

					ChannelInterface.logout(_gameActivity, new IDispatcherCb() {
						@Override
						public void onFinished(int code, JSONObject jsonObject) {
							// Only code 22 leads to the Lua global floatSwitchAccount. Neither
							// branch calls the handle stored above.
							if (22 == code) {
								Log.d(TAG, "SDK logout success");
								javaCallLuaFunc("floatSwitchAccount", "");
							} else {
									Log.d(TAG, "SDK logout fail");
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void pay(final int luaFunc, final String orderId, final int money, final String productName, final String roleId, final String roleName, final String serverId, final String payurl) {
		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "pay run calling...");
					setLuaFunc(luaFunc);
					// money is passed twice, once as decimal text and once multiplied by 100, so
					// money 6 gives "6" and 600. productName fills two arguments and the count is
					// fixed at 1. The result is only logged, so the stored handle is not called.
					ChannelInterface.buy(_gameActivity, orderId, roleId, roleName, serverId, productName, money + "", productName, 1, money*100, payurl, new IDispatcherCb() {
						@Override
						public void onFinished(int code, JSONObject jsonObject) {
							if (code == 0) {
								Log.d(TAG, "SDK buy success");
							} else {
								Log.d(TAG, "SDK buy fail");
							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void exitGame(final int luaFunc) {
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.e(TAG, "exitGame run calling...");
					ChannelInterface.exit(_gameActivity, new IDispatcherCb() {
						@Override
						public void onFinished(int retCode, JSONObject data) {
							switch (retCode)
							{
								case 25:
									Log.d(TAG, "channel has exit ui");
									// For code 25 the SDK has shown its own exit UI. A missing
									// "content" defaults to 33, which keeps the game running,
									// while any other value ends the process.
									int result = data.optInt("content", 33);
									if (result == 33)
									{
										Log.d(TAG, "continue game");
									}
									else
									{
										Log.d(TAG, "quit game");
										_gameActivity.finish();
										System.exit(0);
									}
									break;
								case 26:
									Log.d(TAG, "channel has not exit ui");
									// For code 26 the game shows its own confirmation, and Cancel
									// just closes it. Any other code does nothing.
									new AlertDialog.Builder(_gameActivity).setTitle("退出")
											.setMessage("是否退出游戏?")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface dialog, int which) {
															_gameActivity.finish();
															System.exit(0);
														}
													}).setNegativeButton("取消", null).show();
									break;
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	public static void submitLoginInfo(final String action, final String roleId, final String roleName, final String serverId, final String serverName, final int lv, final int vip, final int cash) {
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String uploadedRoleName;
					// An empty role name is uploaded as "default"; a null one throws, and the
					// exception is only logged.
					if(roleName.equals("")){
						uploadedRoleName = "default";
					}else{
						uploadedRoleName = roleName;
					}
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("serverID", serverId);
					params.put("serverName", serverName);
					params.put("roleID", roleId);
					params.put("roleName", uploadedRoleName);
					params.put("roleLevel", lv);
					params.put("vipLevel", vip);
					params.put("balance", cash);
					// partyName and both role times are fixed values, not taken from the
					// arguments.
					params.put("partyName", "unknown");
					params.put("role_create_time", -1);
					params.put("role_update_time", -1);

					// The action names map to 3, 2 and 1. Any other name builds the map but
					// uploads nothing.
					if (action.equals("levelUp"))//角色升级行为
					{
						params.put("action", 3);
						ChannelInterface.uploadUserData(_gameActivity, params);
					} else if (action.equals("createRole"))//创建角色行为
					{
						params.put("action", 2);
						ChannelInterface.uploadUserData(_gameActivity, params);
					} else if (action.equals("loginSuccess"))//登录成功行为
					{
						params.put("action", 1);
						ChannelInterface.uploadUserData(_gameActivity, params);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
}
