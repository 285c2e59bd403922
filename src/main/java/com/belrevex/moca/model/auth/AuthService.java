package com.belrevex.moca.model.auth;

import com.belrevex.moca.core.MCException;

/**
 * All three operations take a photo path and report failure by throwing MCException.
 */
public interface AuthService {
	public boolean cancelAuth(String photoPath) throws MCException;
	
	public boolean submitAuth(String photoPath, String name, String idNumber) throws MCException;
	
	public MocaAuthInfo getAuthInfo(String photoPath) throws MCException;
}
