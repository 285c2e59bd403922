package com.belrevex.moca.model.account;

/**
 * Holds card number, real name, phone and token. There is no equals or hashCode, so instances
 * compare by identity.
 */
public class AccountInfo2 {
	private String bankName;
	
	private String cardNo;
	
	private String realName;
	
	private int status;
	
	/**
	 * These two fields are public as well as having accessors, so they can change without passing
	 * through the setters.
	 */
	public String accountName;
	
	public String accountNo;
	
	private String phone;
	
	private int  type;
	
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	private long timestamp;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getStatus() {
		return status;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	
	public String getAccountNo() {
		return accountNo;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	

	/**
	 * The server's newest version name ("version", kept in realName by SystemInfoClient).
	 */
	public String getNewVersion() {
		return realName;
	}

	/**
	 * The update description ("updateDesc", kept in accountNo by SystemInfoClient).
	 */
	public String getUpdateInfo() {
		return accountNo;
	}

	/**
	 * The help page address ("help_html", kept in phone by SystemInfoClient).
	 */
	public String getHelpImageUrl() {
		return phone;
	}
}
