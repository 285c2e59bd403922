// Stand-in for the EaseMob chat SDK: SDK environment. There is one server (the local prosody), so
// the environment is only remembered.
package com.easemob.chat;

public class EMChatConfig {

	public enum EMEnvMode {
		EMProductMode, EMSandboxMode
	}
}
