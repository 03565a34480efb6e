/*
 * Counts started activities across the app through the lifecycle callbacks registered in init, and
 * tells listeners when the count rises from 0 to 1 (foreground) or falls back to 0 (background).
 * Only the start and stop callbacks act. get ignores its argument and returns the single instance,
 * which is null until init runs.
 */
package com.selbenix.fmusic.provider;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Tells its listeners when the whole app goes to the background (its last started activity
 * stops) and when it comes back.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground m_instance;
    private final ArrayList<Listener> m_listeners = new ArrayList<>();
    /**
     * Activities between onStart and onStop; moving between activities starts the new one before
     * stopping the old, so the count goes 1, 2, 1 without reaching 0.
     */
    private int m_nStarted = 0;

    public static void init(Application application) {
        m_instance = new Foreground();
        application.registerActivityLifecycleCallbacks(m_instance);
    }

    public static Foreground get(Context context) {
        return m_instance;
    }

    public void addListener(Listener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        m_listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value, so only the start that takes the count from 0
        // to 1 notifies.
        if (m_nStarted++ == 0) {
            // Iterates over a copy, so a listener may add or remove listeners during the call
            // without a ConcurrentModificationException.
            for (Listener listener : new ArrayList<>(m_listeners)) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--m_nStarted == 0) {
            for (Listener listener : new ArrayList<>(m_listeners)) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
