/*
 * onStartLoading forces a new load each time the loader starts and no result is cached, so each
 * start reads the whole table again.
 */
package com.privenex.batmax.main;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.privenex.batmax.db.ExceptionAppDB;

import java.util.List;

/**
 * Loads the exception list off the main thread.
 */
public class TargetAppsLoader extends AsyncTaskLoader<List> {

    public TargetAppsLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List loadInBackground() {
        return ExceptionAppDB.getAll();
    }
}
