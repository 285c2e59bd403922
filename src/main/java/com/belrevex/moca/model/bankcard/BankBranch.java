package com.belrevex.moca.model.bankcard;

/**
 * The WeChat pay credentials (partner key, app secret, pay sign key). There is no equals or
 * hashCode, so instances with the same keys are still distinct objects in collections.
 */
public class BankBranch {
    
	private String partnerKey;
	
	private String appSecret;
	
	private String paySignKey;

	public String getPartnerKey() {
		return partnerKey;
	}

	public void setPartnerKey(String partnerKey) {
		this.partnerKey = partnerKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public String getPaySignKey() {
		return paySignKey;
	}

	public void setPaySignKey(String paySignKey) {
		this.paySignKey = paySignKey;
	}
}
