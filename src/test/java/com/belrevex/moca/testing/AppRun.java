package com.belrevex.moca.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.RpcPushServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Runs the app under Robolectric against the stand-in backend on 127.0.0.1. */
public final class AppRun {
    private static BackendServer backend;
    private static RpcPushServer rpc;

    private AppRun() {
    }

    /** Starts the backend once and points the app's one server setting at it. */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null) {
            System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
            backend = BackendServer.start(0);
            rpc = RpcPushServer.start(0);
            backend.setRpcAddress(rpc.address());
            System.setProperty(MainApplication.SERVER_SETTING, "127.0.0.1:" + backend.port());
        }
        return backend;
    }

    public static synchronized RpcPushServer rpc() throws Exception {
        backend();
        return rpc;
    }

    /** Puts windows in touch mode, as a phone's are once touched (ListView.setSelection depends on it). */
    public static void touchMode() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /** A plain activity in touch mode showing the layout, laid out. */
    public static Activity host(int layoutId) {
        touchMode();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(layoutId);
        idle(100);
        return host;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Idles the main looper while background work runs, until the activity starts another. */
    public static Intent nextStarted(Activity activity, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Idles the main looper for a while so posted results of background work arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Idles the main looper until the condition holds; false on timeout. */
    public static boolean until(java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    public static <M> M mediator(String name) {
        return (M) MediatorManager.getInstance().getMediator(name);
    }

    public static UserMediator users() {
        return mediator(MediatorManager.userMediatorName);
    }

    public static ChatMediator chats() {
        return mediator(MediatorManager.chatMediatorName);
    }

    private static final java.util.concurrent.atomic.AtomicInteger phones =
            new java.util.concurrent.atomic.AtomicInteger(13900000);

    /** A backend account (and its chat account) with a phone no other test uses. */
    public static com.belrevex.moca.stubserver.Store.User newUser(String nickname, String password)
            throws Exception {
        return backend().addUser("1" + phones.incrementAndGet() + "00", password, nickname);
    }

    /** The app's login (UserMediator.login, as the login screen calls it) of a backend user. */
    public static UserMediator login(String phone, String password) throws Exception {
        UserMediator users = users();
        if (users.login(phone, password, null) != 0) {
            throw new AssertionError("login of " + phone + " did not complete");
        }
        return users;
    }

    /**
     * A finger put down on the view at (x0, y0), moved to (x1, y1) in steps 16 ms apart, held
     * there for holdMillis (so it lets go without a fling when that is 100 or more) and lifted;
     * the main looper runs between events. Coordinates are the view's own.
     */
    public static void drag(View view, float x0, float y0, float x1, float y1, int steps, long holdMillis) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            idle(16);
            touch(view, downTime, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps);
        }
        if (holdMillis > 0) {
            idle(holdMillis);
            touch(view, downTime, MotionEvent.ACTION_MOVE, x1, y1);
        }
        idle(16);
        touch(view, downTime, MotionEvent.ACTION_UP, x1, y1);
    }

    /** A tap (down, 50 ms, up) at (x, y) of the view. */
    public static void tap(View view, float x, float y) {
        long downTime = SystemClock.uptimeMillis();
        touch(view, downTime, MotionEvent.ACTION_DOWN, x, y);
        idle(50);
        touch(view, downTime, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Advances the main looper's clock by millis, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** The texts the screen shows, one per line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
