/*
 * Maps integer error codes to user-facing message text in one static table shared by the whole
 * process. The static initializer fills positive codes for client-side failures and negative codes
 * for errors returned by the server. putMessage can register more codes later, getMessage turns a
 * code into text, and hasMessage tests whether a code is present. MCException.getMessage and
 * ToastUtil.showErrorToast both read through getMessage, so this table decides what users see.
 */
package com.belrevex.moca.core;

import java.util.HashMap;
import java.util.Map;

/**
 * 定义服务端返回错误信息的接口
 * <p>
 * 与{@linkplain MCException 异常对象}结合使用，使用
 * {@linkplain ToastUtil 提示控制}可以方便地显示异常错误信息 tip: 本类允许添加异常对应的 <b>编码-错误信息 </b>
 * </p>
 * 
 * 
 */
public abstract class ErrorMessages {

	/**
	 * 操作失败
	 */
	public final static int CODE_OPERATION_FAILED = 2;

	/**
	 * 数据为空
	 */
	public final static int CODE_EMPTY_DATA = 3;

	/**
	 * 数据格式
	 */
	public final static int CODE_DATA_FORMAT = 4;
	/**
	 * 其他未分类异常
	 */
	public final static int CODE_UNKNOWN = 5;
	/**
	 * 网络异常
	 */
	public final static int CODE_NETWORK_UNAVAILABLE = 6;
	/**
	 * 返回格式
	 */
	public final static int CODE_RETURN_FORMAT = 7;
	/**
	 * 网络服务异常
	 */
	public final static int CODE_SERVER_UNAVAILABLE = 8;
	/**
	 * 不支持的编码
	 */
	public final static int CODE_UNSUPPORTED_ENCODING = 9;
	/**
	 * http返回参数错误
	 */
	public final static int CODE_HTTP_PARAM = 10;

	public final static int CODE_IO = 11;

	/**
	 * CODE_RESERVED_12 gets no entry in the static block, so getMessage(12) falls back to the
	 * default text.
	 */
	public final static int CODE_RESERVED_12 = 12;
	public final static int CODE_URL_FORMAT = 13;

	/**
	 * Static and mutable: entries added through putMessage stay for the life of the process and
	 * are visible to every caller.
	 */
	protected static final Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		messages.put(CODE_OPERATION_FAILED, "操作失败");
		messages.put(CODE_EMPTY_DATA, "数据为空");
		messages.put(CODE_DATA_FORMAT, "数据格式错误");
		messages.put(CODE_UNKNOWN, "unknow error");
		messages.put(CODE_NETWORK_UNAVAILABLE, "您的网络不给力哦~");
		messages.put(CODE_RETURN_FORMAT, "返回格式错误");
		messages.put(CODE_SERVER_UNAVAILABLE, "网络服务不给力~");
		messages.put(CODE_UNSUPPORTED_ENCODING, "不支持的HTTP编码格式");
		messages.put(CODE_HTTP_PARAM, "HTTP返回参数错误");
		messages.put(CODE_IO, "IO 错误");
		messages.put(CODE_URL_FORMAT, "URL格式错误");
				// 以下为服务端错误返回处理
				messages.put(-1, "数据操作失败");
				messages.put(-2, "账号不正确!");
				messages.put(-3, "密码不正确!");
				messages.put(-4, "参数无效!");
				messages.put(-5, "文件不存在!");
				messages.put(-6, "文件太大!");
				messages.put(-7, "文件类型不匹配!");
				messages.put(-8, "文件上传失败!");
				messages.put(-9, "注册失败!");
				messages.put(-10, "key验证失败（不合法）!");
				messages.put(-11, "请求超时!");
				messages.put(-12, "无法更新用户信息!");
				messages.put(-13, "该手机号已存在!");
				messages.put(-14, "未填写银行卡信息");
				messages.put(-15, "积分不够!");
				messages.put(-16, "账号不正确!");
				messages.put(-17, "未认证!");
				messages.put(-18, "已认证!");
				messages.put(-19, "已在其他地方登录!");
				messages.put(-20, "验证码不正确!");
				messages.put(-21, "此账号已被封!");
				messages.put(-22, "此设备注册用户数目超限");
	}
	/**
	 * Adds a code only when it is absent, so built-in texts and earlier registrations are never
	 * overwritten, and a second call with the same code is ignored.
	 */
	public static void putMessage(int code, String message) {
		if (!messages.containsKey(code)) {
			messages.put(code, message);
		}
	}

	/**
	 * Unknown codes return 操作失败, the same text as CODE_OPERATION_FAILED, so the text alone can't
	 * tell a missing code from code 2; ToastUtil uses that text to suppress such messages. A code
	 * registered with a null message returns null, since the check is on the key.
	 */
	public static String getMessage(int code) {
		if (messages.containsKey(code)) {
			return messages.get(code);
		} else {
			return "操作失败";
		}
	}

	public static boolean hasMessage(int code) {
		return messages.containsKey(code);
	}
}
