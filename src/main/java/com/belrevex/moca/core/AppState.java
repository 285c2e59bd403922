package com.belrevex.moca.core;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrevex.moca.MainApplication;

/**
 * Whether the app is in front. isForeground is the flag the base activities keep (set in
 * onStart, cleared in onStop when no activity of the app is started any more). The started
 * activities and the last resumed one are also counted through the Application's lifecycle
 * callbacks, registered when this class is first used with an Application; before that the ActivityManager is asked.
 */
public class AppState {
	public static boolean isForeground = false;

	/** Activities between onStart and onStop (a resumed one counts as started too). */
	private static final Set<Activity> started = Collections.synchronizedSet(
			Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));
	private static String topActivityName = null;
	private static boolean tracking = false;
	/** The Application the callbacks are registered on (a test run makes a new one per test). */
	private static Application trackedApp = null;

	static {
		try {
			Context ctx = MainApplication.getContext();
			if (ctx != null) {
				track(ctx);
			}
		} catch (Throwable t) {
			LogUtil.error("AppState", "no application yet: " + t);
		}
	}

	private static synchronized void track(Context context) {
		if (context == null) {
			return;
		}
		Context app = context.getApplicationContext();
		if (!(app instanceof Application) || app == trackedApp) {
			return;
		}
		// Activities counted for another Application are not this one's.
		started.clear();
		trackedApp = (Application) app;
		tracking = true;
		if (context instanceof Activity) {
			// The activity asking is already started; its onStart callback has gone by.
			started.add((Activity) context);
			topActivityName = context.getClass().getName();
		}
		((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
				started.add(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				started.add(activity);
				topActivityName = activity.getClass().getName();
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
				started.remove(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * True while at least one activity of the app is started.
	 */
	public static boolean isAppForeground(Context context) {
		track(context);
		if (tracking) {
			return !started.isEmpty();
		}
		return isProcessForeground(context);
	}

	public static boolean isAppOnForeground(Context context) {
		return isAppForeground(context);
	}

	public static boolean isForeground(Context context) {
		return isAppForeground(context);
	}

	/**
	 * Whether the service of the given class name is running in this app (callers use it to
	 * avoid starting a second UpdateService).
	 */
	public static boolean isForeground(Context context, String serviceClassName) {
		if (context == null || serviceClassName == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return false;
		}
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service != null && serviceClassName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Class name of the activity on top of the app's task, or "" when it is unknown.
	 */
	@SuppressWarnings("deprecation")
	public static String getTopActivityName(Context context) {
		track(context);
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			try {
				List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
				if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
						&& context.getPackageName().equals(tasks.get(0).topActivity.getPackageName())) {
					return tasks.get(0).topActivity.getClassName();
				}
			} catch (SecurityException e) {
				LogUtil.error("AppState", "getRunningTasks: " + e);
			}
		}
		return topActivityName == null ? "" : topActivityName;
	}

	private static boolean isProcessForeground(Context context) {
		if (context == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo p : processes) {
			if (packageName.equals(p.processName)
					&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
