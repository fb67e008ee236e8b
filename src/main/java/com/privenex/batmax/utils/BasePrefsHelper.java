package com.privenex.batmax.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SharedPreferences with listeners that are told the key of each changed value. SharedPreferences
 * calls its change listener on the main thread, so the listeners are told there too, even for a
 * value written on a background thread.
 */
public class BasePrefsHelper {

    public interface PrefsListener {
        void onPrefChanged(String key);
    }

    protected final SharedPreferences mPrefs;
    private final List<PrefsListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Held in a field: SharedPreferences keeps its listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                    for (PrefsListener listener : mListeners) {
                        listener.onPrefChanged(key);
                    }
                }
            };

    public BasePrefsHelper(Context context, String name) {
        mPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        mPrefs.registerOnSharedPreferenceChangeListener(mChangeListener);
    }

    public void addPrefsListener(PrefsListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removePrefsListener(PrefsListener listener) {
        mListeners.remove(listener);
    }
}
