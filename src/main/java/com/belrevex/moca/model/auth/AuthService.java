package com.belrevex.moca.model.auth;

import com.belrevex.moca.core.MCException;

/**
 * All three operations take the user's id and report failure by throwing MCException.
 */
public interface AuthService {
	public boolean cancelAuth(String uid) throws MCException;
	
	public boolean submitAuth(String uid, String filePath, String videoTime) throws MCException;
	
	public MocaAuthInfo getAuthInfo(String uid) throws MCException;
}
