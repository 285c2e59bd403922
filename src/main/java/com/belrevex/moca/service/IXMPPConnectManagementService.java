package com.belrevex.moca.service;

import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPPConnection management service.
 * <p>
 * XMPPConnection管理
 */
public interface IXMPPConnectManagementService {

	/**
	 * Get XMPPConnection's instance
	 * <p>
	 * 得到连接对象
	 * 
	 * @return
	 */
	XMPPConnection getConnection();

	/**
	 * Get the connection for host argument.
	 * <p>
	 * 根据给定的Host获得连接对象
	 * 
	 * @param host
	 * @return
	 */
	XMPPConnection getConnection(String host);

	/**
	 * Reconnection
	 * <p>
	 * 从新连接
	 */
	void reConnection(boolean init);

	/**
	 * Close XMPP connection
	 * <p>
	 * 关闭连接
	 */
	void closeConnection();

	/**
	 * Get open fire host value.
	 * <p>
	 * 获得连接的XMPP地址
	 * 
	 * @return
	 */
	public String getXMPPHost();

	/**
	 * Whether conection connected
	 * <p>
	 * 判断是否连接
	 */
	boolean isConnected();

}
