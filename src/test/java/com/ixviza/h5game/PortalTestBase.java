package com.ixviza.h5game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixviza.h5game.ui.LoginActivity;
import com.ixviza.h5game.ui.MainActivity;
import com.ixviza.h5game.util.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Callable;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the portal server stand-in in-process for each test, points the app at it by the JVM's
 * proxy setting and clears the static state that the app and xUtils keep between tests of one
 * Robolectric sandbox (each test gets a fresh data folder).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase {

    /** The phone account in the server's seed (stubs/server/data/seed.json), player id "1". */
    protected static final String PHONE = "13800000000";
    protected static final String PASSWORD = "123456";

    protected PortalServer mServer;

    @Before
    public void startPortal() throws Exception {
        // native graphics fill their JNI class table on the first decode, unsafely if xUtils' threads race to it
        BitmapFactory.decodeFile("stubs/server/data/files/images/avatar_default.png");
        // xUtils keeps the first test's Application (x.Ext.init sets it once) and caches its databases
        Field xApp = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, app());
        resetStatic("org.xutils.db.DbManagerImpl", "DAO_MAP");
        resetStatic("org.xutils.cache.LruDiskCache", "DISK_CACHE_MAP");
        for (String name : new String[]{"daoConfig", "dbManager", "playerBean", "mMainActivity", "progressDialog", "manager"}) {
            resetStatic(MyApplication.class.getName(), name);
        }
        resetStatic("com.ixviza.h5game.util.SettingUtil", "sharePre");
        resetStatic("com.ixviza.h5game.util.SettingUtil", "settingEditor");
        resetStatic("com.ixviza.h5game.util.SettingProperties", null);
        resetStatic("com.ixviza.h5game.util.ScreenManager", "instance");
        Field lastClick = Class.forName("com.ixviza.h5game.util.CommonUtils").getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        mServer = PortalServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    /** Starts a new server (back at the seed's state) after a test stopped the first one. */
    protected void restartPortal() throws Exception {
        mServer = PortalServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
    }

    /** Runs the action while the server holds its answers (it answers one request at a time), then takes them in. */
    protected void answeredAfter(Runnable action) throws Exception {
        synchronized (mServer) {
            action.run();
        }
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void stopPortal() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** Sets the named static field (or, with null, every non-final static reference field) back to null / empty. */
    private static void resetStatic(String className, String fieldName) throws Exception {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Field f : c.getDeclaredFields()) {
            boolean isStatic = java.lang.reflect.Modifier.isStatic(f.getModifiers());
            boolean isFinal = java.lang.reflect.Modifier.isFinal(f.getModifiers());
            if (!isStatic || f.getType().isPrimitive() || (fieldName != null && !fieldName.equals(f.getName()))) {
                continue;
            }
            f.setAccessible(true);
            if (isFinal) {
                if (f.get(null) instanceof Map) {
                    ((Map<?, ?>) f.get(null)).clear();
                }
            } else {
                f.set(null, null);
            }
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Idles the main looper (where xUtils delivers its answers) until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Opens the main screen's tab and closes the screen while the tab's request waits on a port
     * that never answers; then fails the request and waits for the fragment's error report.
     */
    protected static void failAfterTabClosed(int tab, Class<?> fragment) throws Exception {
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        main.pause().stop().destroy();
        silent.close();
        waitFor("the report from " + fragment.getSimpleName(), () -> ShadowLog.getLogsForTag("H5APP").stream()
                .anyMatch(l -> l.msg.contains(",error:0x004,") && l.msg.contains(",className:" + fragment.getName() + ",")));
        ShadowLooper.idleMainLooper();
    }

    /** Logs the seed's phone account in through LoginActivity, as a player does. */
    protected static void login() throws Exception {
        final LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_et_id)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(PASSWORD);
        click(login.findViewById(R.id.login_tv_login));
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Clicks the view as a player does after a pause: xUtils' @Event drops any click within 300 ms of
     * the last one (on whichever view, kept in a static across tests), so that time is cleared before
     * and after.
     */
    protected static void click(View view) throws Exception {
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        view.performClick();
        last.setLong(null, 0);
        ShadowLooper.idleMainLooper();
    }

    /** The next activity the app started, which must be of the given type. */
    protected static Intent opened(Class<?> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** All visible texts under the view, joined by '|'. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collectTexts(view, sb);
        return sb.toString();
    }

    private static void collectTexts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), sb);
            }
        }
    }
}
