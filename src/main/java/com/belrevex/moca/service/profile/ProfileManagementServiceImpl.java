/*
 * Deletes an album file by sending the user id and file name to the server's delete-album address,
 * and reports whether the server answered with exactly "success". As a module, it registers itself
 * as the profile service when started and unregisters when stopped, so callers can reach it
 * through the context only while it runs.
 */
package com.belrevex.moca.service.profile;

import android.util.Log;

import com.belrevex.mobile.core.microkernel.api.AbstractModule;
import com.belrevex.moca.IMocaAppContext;
import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.net.HttpRequestHelper;
import com.belrevex.moca.core.net.ServerSession;

public class ProfileManagementServiceImpl extends AbstractModule<IMocaAppContext> implements IProfileManagementService {

	@Override
	public boolean deleteAlbum(String uid, String filename) throws MCException {
		String data = HttpRequestHelper.executeForString(HttpRequestHelper.createRequest(
				ServerSession.getDeleteAlbumUrl(), new String[]{"uid", "filename"},
				new String[]{uid, filename}, true));
		Log.i("profile", "--------------data:" + data);
		// The comparison is exact and case-sensitive; any other reply body, including one with
		// surrounding whitespace, gives false.
		if (data.equals("success"))
			return true;
		return false;
	}

	@Override
	protected void initServiceDependency() {

	}

	@Override
	protected void startService() {
		context.registerService(IProfileManagementService.class, this);
	}

	@Override
	protected void stopService() {
		context.unregisterService(IProfileManagementService.class, this);
	}

}
