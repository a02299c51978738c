// Stand-in for the channel SDK's account listener: not the SDK.
package prj.chameleon.channelapi.cbinding;

public interface AccountActionListener {
	void onAccountLogout();
}
