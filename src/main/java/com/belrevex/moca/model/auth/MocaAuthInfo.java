package com.belrevex.moca.model.auth;

public class MocaAuthInfo {
	private String fileName;
	private String sendTime;
	private String operatingTime;

	private AuthState realNameState;
	private AuthState videoAuthState;

	public enum AuthState{
		UNAUTH, // 未认证
		AUTHED, // 已认证
		AUTHING, // 认证中
		REJECT // 不通过
	}
	
	public MocaAuthInfo() {

	}

	public String getSendTime() {
		return sendTime;
	}

	public String getOperatingTime() {
		return operatingTime;
	}

	public AuthState getRealNameState() {
		return realNameState;
	}

	/**
	 * Codes 0 to 3 map to UNAUTH, AUTHED, AUTHING, REJECT. Any other code leaves the previous
	 * state, which starts as null.
	 */
	public void setRealNameState(int realNameState) {
		switch(realNameState) {
		case 0:
			this.realNameState = AuthState.UNAUTH;
			break;
		case 1:
			this.realNameState = AuthState.AUTHED;
			break;
		case 2:
			this.realNameState = AuthState.AUTHING;
			break;
		case 3:
			this.realNameState = AuthState.REJECT;
			break;
		}
	}

	public AuthState getVideoAuthState() {
		return videoAuthState;
	}

	/**
	 * Uses a different code scheme from the real-name state: 2 AUTHED, 3 AUTHING, 4 REJECT. Other
	 * codes, 0 and 1 included, leave the state unchanged; no code maps to UNAUTH.
	 */
	public void setVideoAuthState(int videoAuthState) {
		switch(videoAuthState) {
		case 2:
			this.videoAuthState = AuthState.AUTHED;
			break;
		case 3:
			this.videoAuthState = AuthState.AUTHING;
			break;
		case 4:
			this.videoAuthState = AuthState.REJECT;
			break;
		}
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * The server's "status": the real-name state code (see setRealNameState).
	 */
	public void setStatus(int status) {
		setRealNameState(status);
	}

	/**
	 * The server's "is_auth": the video state code (see setVideoAuthState).
	 */
	public void setIsAuth(int isAuth) {
		setVideoAuthState(isAuth);
	}

	/**
	 * The uploaded video's file name; read back through getFileName.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * When the video was sent ("yyyy-MM-dd HH:mm:ss"); read back through getSendTime.
	 */
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * When the video was reviewed ("yyyy-MM-dd HH:mm:ss"); read back through getOperatingTime.
	 */
	public void setOperatingTime(String operatingTime) {
		this.operatingTime = operatingTime;
	}
}
