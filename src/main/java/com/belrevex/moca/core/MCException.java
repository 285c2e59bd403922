/*
 * Exception that carries an integer error code; the message text is not stored but looked up in
 * ErrorMessages each time getMessage is called.
 */
package com.belrevex.moca.core;

public class MCException extends Exception {

	private static final long serialVersionUID = -1438496563715140162L;
	/**
	 * 没有异常消息
	 */
	public final static int MSG_NO_EXCEPTION = 0;
	/**
	 * 含有异常,需要通过getCode()获取 {@linkplain ErrorMessages 错误编码}
	 */
	public final static int MSG_WITH_EXCEPTION = 1;

	/**
	 * Integer.MAX_VALUE has no entry in the static table, so an exception built through the String
	 * constructor reports the default 操作失败 text until setCode changes the code.
	 */
	private int code = Integer.MAX_VALUE;

	@Override
	public String getMessage() {
		return ErrorMessages.getMessage(code);
	}

	/**
	 * 创建一个MCException，错误编码为默认值，传入的信息不使用
	 * 
	 * @param errorMsg
	 */
	public MCException(String errorMsg) {
		code = Integer.MAX_VALUE;
	}

	/**
	 * 返回{@linkplain ErrorMessages 错误编码}
	 * 
	 * @return
	 */
	public int getCode() {
		return code;
	}

	public int getErrorCode() {
		return getCode();
	}

	/**
	 * 设置{@linkplain ErrorMessages 错误编码}
	 * 
	 * @param code
	 */
	public void setCode(int code) {
		this.code = code;
	}

	public MCException(int code) {
		this.code = code;
	}

}
