/*
 * Retries an avatar upload in the background after registration; the fragment starts it with the
 * image path when its own upload fails. onCreate looks up the user and location mediators and
 * takes the location once. Each start command that carries a path spawns a thread that posts the
 * file with the current user's uid and city. The response is not parsed, and errors are only
 * printed.
 */
package com.belrevex.moca.view.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belrevex.moca.core.MCException;
import com.belrevex.moca.core.endpoints.ApiEndpoints;
import com.belrevex.moca.mediator.LocationMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.model.location.LocationInfo;
import com.belrevex.moca.util.FileUploader;

public class RegisterProfileService extends Service{

	private String path;
	private LocationMediator locaMediator;
	private MediatorManager<?> mediatorManager;
	private UserMediator userMediator;
	private LocationInfo locationInfo;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mediatorManager = MediatorManager.getInstance();
		userMediator = (UserMediator) mediatorManager.getMediator("UserMediator");
		locaMediator = (LocationMediator) mediatorManager
				.getMediator("MapLocMediator");
		locationInfo = locaMediator.getLocation();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service, and in that case nothing is
		// uploaded.
		path = intent != null ? intent.getStringExtra("imagePath") : null;
		if(path != null){
			upload();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Unlike the fragment's upload, the result is not parsed, so the current user's avatar field
	 * is not updated from here.
	 */
	private void upload() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = ApiEndpoints.getUpdateAvatarUrl();
				String location = "";
				if (locationInfo != null) {
					location = locationInfo.getCity();
				}
				
				try {
					FileUploader.uploadFile(url, path, new String[]{"uid", "location", "photo"},
							new String[]{userMediator.getCurrentUser().getUid(), location, "image.jpeg"});
				} catch (MCException e) {
					e.printStackTrace();
				}
			}		
		}).start();
	}
}
