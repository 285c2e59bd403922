/*
 * Tracks whether the app as a whole is in the foreground by listening to the lifecycle callbacks
 * of every activity, and tells registered listeners when that changes. A resume cancels any
 * pending background step and, on the first resume after being in the background, flips the flag
 * and fires onBecameForeground. A pause schedules the switch to background DELAY_MS later on the
 * handler. A single instance is shared, and it registers itself with the Application passed to the
 * first getInstance call.
 */
package com.belrevex.moca.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/** 
 * 描述:用于获取app是否运行在后台
 *
 */
@SuppressLint("NewApi")
public class BackgroundManager implements Application.ActivityLifecycleCallbacks {

    /**
     * 延迟时间
     */
    public static final long DELAY_MS = 500;
    /**
     * TAG
     */
    private static final String TAG = "BackgroundManager.class";
    
    /**
     * 前台回调接口
     *
     */
    public interface ForegroundListener {
        /**
         * 转为前台
         * */
        void onBecameForeground();
        /**
         * 转为后台
         * */
        void onBecameBackground();
    }
    
    /**
     * 实例
     */
    private static BackgroundManager instance;

    /**
     * 是否在后台
     */
    private boolean isBackground = true;

    /**
     * A listener must not add or remove listeners from inside its callback: the for-each loops
     * over this ArrayList would then throw ConcurrentModificationException, and that exception is
     * raised outside their try blocks.
     */
    private final List<ForegroundListener> listeners = new ArrayList<ForegroundListener>();

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so the
     * delayed background task runs on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Non-null only while a switch to background is scheduled and not yet run; onActivityPaused
     * checks it so a second pause does not schedule a second task.
     */
    private Runnable pendingBackgroundTask;

    private BackgroundManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The application argument matters only on the first call; later calls return the existing
     * instance and do not register again.
     */
    public static BackgroundManager getInstance(Application application) {
        if (instance == null) {
            instance = new BackgroundManager(application);
        }
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }
    
    public void removeListener(ForegroundListener listener) {
        listeners.remove(listener);
    }
    
    public boolean isBackground() {
        return isBackground;
    }
    
    @Override
    public void onActivityResumed(Activity activity) {
        // Moving from one activity to another pauses the first and resumes the second within a few
        // milliseconds, so cancelling here keeps such switches from reporting a
        // background/foreground pair.
        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
            pendingBackgroundTask = null;
        }
        // The flag starts as true, so the very first resume also fires onBecameForeground.
        if (isBackground) {
            isBackground = false;
            notifyBecameForeground();
        }
    }
    
    private void notifyBecameForeground() {
        for (ForegroundListener listener : listeners) {
            // Exceptions from a listener are swallowed so that one failing listener does not stop
            // the others from being told.
            try {
                listener.onBecameForeground();
            } catch (Exception exc) {  }
        }
    }
    
    @Override
    public void onActivityPaused(Activity activity) {
        // Mark the app as backgrounded after a delay; a resume in between
        // cancels it.
        if (!isBackground && pendingBackgroundTask == null) {
            // The task clears pendingBackgroundTask before notifying, so a later pause can
            // schedule again.
            pendingBackgroundTask = new Runnable() {
                public void run() {
                    isBackground = true;
                    pendingBackgroundTask = null;
                    notifyBecameBackground();
                }
            };
            // For example, a pause at time t with no resume before t+500 ms marks the app as in
            // the background at t+500 ms.
            handler.postDelayed(pendingBackgroundTask, DELAY_MS);
        }
    }
    
    private void notifyBecameBackground() {
        for (ForegroundListener listener : listeners) {
            try {
                listener.onBecameBackground();
            } catch (Exception exc) {  }
        }
    }

    public void onActivityStopped(Activity activity) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
    }

}
