package com.ixviza.h5game.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small helpers used across the app: text checks, the login password hash, error-report method
 * names, the network state, toasts, the soft keyboard and the app's version.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getName();

    /** A second click within this many milliseconds of the previous one counts as a double click. */
    private static final long FAST_CLICK_INTERVAL = 500;

    private static long lastClickTime;

    private CommonUtils() {

    }

    /**
     * @return true when the text is null or ""
     */
    public static boolean isEmpty(String str) {
        return str == null || "".equals(str);
    }

    /**
     * The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits (the login password).
     */
    public static String Md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the name of the method that called this one, for error reports
     */
    public static String getMethodName() {
        // Element 0 is this method, element 1 its caller.
        return new Throwable().getStackTrace()[1].getMethodName();
    }

    /**
     * @return true when there is an active network and it is connected
     */
    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A short toast. success and failure look alike.
     */
    public static void customShortToast(Context context, String text, boolean success) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A long toast. success and failure look alike.
     */
    public static void customLongToast(Context context, String text, boolean success) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * @return the versionName of the manifest
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return true when called again within FAST_CLICK_INTERVAL of the previous call
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        lastClickTime = time;
        return timeD < FAST_CLICK_INTERVAL;
    }

    /**
     * Focuses the view and shows the soft keyboard for it.
     */
    public static void showSoftInput(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the soft keyboard of the view's window after the delay in milliseconds.
     */
    public static void hideSoftInputDelay(final View view, long delay) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }, delay);
    }

    /**
     * Leaves the full-screen mode that the splash and guide set.
     */
    public static void quitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Opens the system installer for the APK file.
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
