/*
 * Draws every home-screen widget instance with the current battery percentage and a button. The
 * button's PendingIntent starts Server with the actions action and the from-widget marker. All the
 * given widget ids receive the same RemoteViews.
 */
package com.privenex.batmax.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.privenex.batmax.R;
import com.privenex.batmax.logic.Server;
import com.privenex.batmax.logic.SystemUtil;

/**
 * Shows the battery percentage and a button that has Server close the running apps.
 */
public class Widget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setTextViewText(R.id.widget_battery, SystemUtil.getBatteryPercentage() + "%");

        Intent intent = new Intent(context, Server.class);
        intent.setAction(Server.ACTION_START_ACTIONS);
        // Server tests only hasExtra for this key.
        intent.putExtra(Server.ARG_FROM_WIDGET, "");
        // The fixed request code 23 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // refreshes its extras on each update.
        views.setOnClickPendingIntent(R.id.widget_btn,
                PendingIntent.getService(context, 23, intent, PendingIntent.FLAG_UPDATE_CURRENT));

        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
