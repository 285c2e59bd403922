/*
 * Forwards video real-name authentication calls to an AuthService. When auth info is fetched, its
 * state is also recorded on the current user.
 */
package com.belrevex.moca.mediator;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.model.auth.AuthService;
import com.belrevex.moca.model.auth.MocaAuthInfo;
import com.belrevex.moca.model.user.User;
import com.belrevex.moca.model.user.UserStore;

public class UserAuthMediator {

	private AuthService authService;
	private UserStore userStore;

	public UserAuthMediator(AuthService authService,UserStore userStore) {
		this.authService = authService;
		this.userStore = userStore;
	}

	public boolean submitVideoAuth(String uid, String filePath, String videoTime) throws MCException {
		return authService.submitAuth(uid, filePath, videoTime);
	}

	public boolean cancelAuth(String uid) throws MCException {
		return authService.cancelAuth(uid);
	}

	/**
	 * Holds the result of the last fetchAuthInfo call and stays null until the first call
	 * succeeds.
	 */
	public MocaAuthInfo authInfo;

	public MocaAuthInfo fetchAuthInfo(String uid) throws MCException {
		MocaAuthInfo info = authService.getAuthInfo(uid);
		authInfo = info;

		User user = userStore.getCurrentUser();
		// Saves the real-name state's enum ordinal, so reordering that enum changes the stored
		// values. A null info or a null current user throws NullPointerException.
		user.setVideoAuth(info.getRealNameState().ordinal());
		userStore.saveUser(user);

		return info;
	}

}
