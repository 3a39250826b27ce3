package com.ixviza.h5game.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the screens that register themselves, in the order they were opened.
 */
public class ScreenManager {

    private static final String TAG = ScreenManager.class.getName();

    private static ScreenManager instance;

    private Stack<Activity> activityStack = new Stack<>();

    private ScreenManager() {

    }

    public static ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    /**
     * Puts the screen on top of the stack.
     */
    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes every screen on the stack and forgets them.
     */
    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
