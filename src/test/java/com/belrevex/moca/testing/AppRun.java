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

import android.app.Dialog;
import android.widget.EditText;

import com.belrevex.moca.MainApplication;
import com.belrevex.moca.mediator.ChatMediator;
import com.belrevex.moca.mediator.MediatorManager;
import com.belrevex.moca.mediator.UserMediator;
import com.belrevex.moca.R;
import com.belrevex.moca.stubserver.BackendServer;
import com.belrevex.moca.stubserver.RpcPushServer;
import com.belrevex.moca.stubserver.Store;
import com.belrevex.moca.util.ClickFilter;
import com.belrevex.moca.util.DeviceUtil;
import com.belrevex.moca.view.MainActivity;
import com.belrevex.moca.view.SplashActivity;
import com.belrevex.moca.view.setting.crop.CropActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
            backend.setRpc(rpc);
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
    private static final java.util.Map<Activity, ActivityController<?>> controllers =
            new java.util.WeakHashMap<Activity, ActivityController<?>>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        controllers.put(activity, controller);
        return activity;
    }

    /**
     * Closes this test's screens of the type, as leaving them does. A screen left open keeps its
     * timers, and what they post runs on the main looper of later tests and moves its clock.
     */
    public static void close(Class<? extends Activity> type) {
        for (Activity screen : new java.util.ArrayList<Activity>(controllers.keySet())) {
            if (type.isInstance(screen) && screen.getApplication() == RuntimeEnvironment.getApplication()) {
                controllers.remove(screen).pause().stop().destroy();
            }
        }
    }

    /** The screen leaves the front and comes back (e.g. the user switched apps). */
    public static void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().resume();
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

    /** This run's device id, as the app sends it. */
    public static String deviceId() {
        return DeviceUtil.getImei(RuntimeEnvironment.getApplication());
    }

    /** An account on the backend as if made earlier; with devices, signed in only from those. */
    public static Store.User account(String phone, String password, String nickname, String... devices)
            throws Exception {
        Store store = backend().store();
        synchronized (store) {
            Store.User u = store.newUser();
            u.phone = phone;
            u.password = Store.md5(password);
            u.nickname = nickname;
            for (String d : devices) {
                u.devices.add(d);
            }
            return u;
        }
    }

    /** Launcher to main screen, as the app starts. */
    public static MainActivity mainScreen() throws Exception {
        freshProcess();
        SplashActivity splash = start(SplashActivity.class, new Intent());
        return follow(splash, MainActivity.class, 30000);
    }

    /**
     * Static state a new app process starts without. Robolectric keeps one class loader for the
     * tests of a run but restarts the clock for each: the double-tap filter's last tap time would
     * lie in the future and drop every tap.
     */
    public static void freshProcess() throws Exception {
        java.lang.reflect.Field last = ClickFilter.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, -ClickFilter.MIN_INTERVAL);
    }

    /** Asserts the activity started a screen of the given type and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type, long timeoutMillis)
            throws InterruptedException {
        Intent next = nextStarted(from, timeoutMillis);
        Assert.assertNotNull(from.getClass().getSimpleName() + " started no screen; toast: "
                + ShadowToast.getTextOfLatestToast(), next);
        Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        T started = start(type, next);
        settle(200);
        return started;
    }

    /** Taps the Me tab and gives its screen time to load. */
    public static String meTab(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.radioTabSettings).performClick();
        settle(800);
        return texts(main);
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps a view (it must take taps), the app's double-tap filter (ClickFilter) passed first. */
    public static void tap(Activity activity, int id) throws InterruptedException {
        View view = activity.findViewById(id);
        Assert.assertNotNull("nothing to tap on " + activity.getClass().getSimpleName(), view);
        Assert.assertTrue("the view does not take taps now", view.isClickable() && view.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ClickFilter.MIN_INTERVAL + 10));
        view.performClick();
        settle(50);
    }

    /** Taps the view showing this text on the screen. */
    public static void tapText(Activity activity, String text) throws InterruptedException {
        View view = withText(activity.getWindow().getDecorView(), text);
        Assert.assertNotNull("no \"" + text + "\" on " + activity.getClass().getSimpleName(), view);
        // a row's label: the row takes the tap
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ClickFilter.MIN_INTERVAL + 10));
        view.performClick();
        settle(50);
    }

    /** A small real JPEG in the app's cache directory, e.g. a picture in the phone's gallery. */
    public static java.io.File jpeg(String name) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 64,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, (x * 4) << 16 | (y * 4) << 8 | 0x80);
            }
        }
        java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        javax.imageio.ImageIO.write(image, "jpg", file);
        return file;
    }

    /**
     * With the app's picture chooser open on host: picks a new picture from the gallery and
     * confirms the crop (CropActivity), handing the results back to host as the system would.
     */
    public static void pickPicture(Activity host, String name) throws Exception {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = nextStarted(host, 2000);
        Assert.assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(jpeg(name))));
        CropActivity crop = follow(host, CropActivity.class, 2000);
        tap(crop, R.id.crop_confirm);
        Assert.assertTrue(crop.isFinishing());
        shadowOf(host).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(),
                shadowOf(crop).getResultIntent());
    }

    /** Binds a third-party sign-in ("qq"/"weibo", open id) to an account on the backend. */
    public static void bindIdentity(Store.User user, String from, String openId) throws Exception {
        Store store = backend().store();
        synchronized (store) {
            store.thirdParty.put(from + ":" + openId, user.uid);
        }
    }

    /** The account signs in on another phone (its new-device code included), as a second client. */
    public static void signInElsewhere(String phone, String password) throws Exception {
        String device = "another-phone";
        post("moca/Register/SendCaptcha", "phone", phone, "type", "3", "platform_id", device);
        post("moca/Login/Login", "phone", phone, "password", Store.md5(password),
                "validate_code", backend().captchaFor(phone), "platform_id", device);
    }

    /** A form POST to the backend; fails unless it answers result 1. */
    private static String post(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(java.net.URLEncoder.encode(keysAndValues[i], "UTF-8"))
                    .append('=').append(java.net.URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(backend().baseUrl() + path)
                .openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.getOutputStream().write(form.toString().getBytes("UTF-8"));
        String body = new String(http.getInputStream().readAllBytes(), "UTF-8");
        Assert.assertTrue(path + ": " + body, body.startsWith("{\"result\":1"));
        return body;
    }

    /** Taps the button with this text in the newest dialog. */
    public static void confirmDialog(String text) throws InterruptedException {
        until("a dialog with \"" + text + "\"", () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null, 15000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), text);
        Assert.assertNotNull("no \"" + text + "\" in the dialog", button);
        button.performClick();
        settle(100);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View hit = withText(group.getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void until(String what, java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        Assert.assertTrue("waited in vain for " + what, until(condition, timeoutMillis));
    }

    /** Idles until the screen shows the view (e.g. the next step of a form). */
    public static void shows(Activity activity, int id) throws InterruptedException {
        until(activity.getResources().getResourceEntryName(id), () -> {
            View view = activity.findViewById(id);
            return view != null && view.isShown();
        }, 15000);
    }

    /**
     * Idles until no loading dialog of the app shows (ProgressDialogHelper's, FullScreenProgress's):
     * the work it stood for has answered.
     */
    public static void loaded() throws InterruptedException {
        until("the loading dialog to close", () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.progressImageview) != null) {
                    return false;
                }
            }
            return true;
        }, 15000);
    }

    /** Idles until the screen shows the text. */
    public static void showsText(Activity activity, String text) throws InterruptedException {
        until("\"" + text + "\"", () -> withText(activity.getWindow().getDecorView(), text) != null, 15000);
    }

    /** Idles until the newest toast says what is expected (or the time is up); returns it. */
    public static String toast(String expected, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end && !expected.equals(ShadowToast.getTextOfLatestToast())) {
            settle(20);
        }
        return ShadowToast.getTextOfLatestToast();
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
