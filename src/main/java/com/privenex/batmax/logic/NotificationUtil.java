/*
 * Builds this app's notifications and wraps NotificationManager calls to post and cancel them. The
 * activation notification uses a custom RemoteViews layout. Its image is a ring drawn offscreen
 * from the current battery level and colored by how light the status bar background is. Tapping it
 * opens MainActivity, and its button sends ACTION_START_ACTIONS to Server. Both builder paths
 * catch every exception, log it and return null, so callers can get a null Notification. Every
 * method gets its Context from App.getContext().
 */
package com.privenex.batmax.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.batmax.App;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.R;
import com.privenex.batmax.utils.NotifyUtil;
import com.privenex.batmax.utils.Util;
import com.privenex.taflib.helpers.LogHelper;

public class NotificationUtil {
    public static String TAG = NotificationUtil.class.getSimpleName() ;

    /**
     * Shared id under which Server posts, refreshes and removes its foreground notification;
     * cancelNotification() with no argument uses it.
     */
    public static final int NOTIFICATION_ID = 10;

    /**
     * Base for request codes of PendingIntents built here; createNotificationBuilder uses 1000 + 2
     * = 1002, apart from the fixed codes 21 and 22 in buildActivationNotification.
     */
    static int REQUEST_CODE_BASE = 1000;


    /**
     * Returns null if any step throws; the exception is only logged.
     */
    public static Notification buildActivationNotification() {
        Notification notification = null;
        try {
            Context context = App.getContext();

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notif_simple);
            Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_notif_logo_large);

            // opens MainActivity when the notification is tapped
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // The extra carries an empty value because receivers only test its presence with
            // hasExtra, as startActionsAction does.
            notificationIntent.putExtra(Server.ARG_FROM_NOTIFICATION,"");

            // With request code 21 and FLAG_UPDATE_CURRENT, each rebuild reuses the same
            // PendingIntent and replaces its extras instead of adding a new one.
            PendingIntent openMainActivityIntent =
                    PendingIntent.getActivity(context, 21, notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            // notif action intent
            Intent startActionsIntent = new Intent(context, Server.class);
            startActionsIntent.putExtra(Server.ARG_FROM_NOTIFICATION,"");
            // Server dispatches on this action; the notification extra makes startActionsAction
            // close the panel and skip the end toast.
            startActionsIntent.setAction(Server.ACTION_START_ACTIONS);

            PendingIntent startActionsPendingIntent =
                    PendingIntent.getService(context, 22, startActionsIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(R.id.btnActions,
                    startActionsPendingIntent);

            // getDimension returns pixels as a float and the cast truncates, so 47.9 becomes 47.
            int size = (int) context.getResources().getDimension(R.dimen.notif_img_size);
            // The ring is never attached to a window, so it is measured and laid out by hand at
            // size by size pixels; without this it would have zero width and height and nothing to
            // draw.
            DonutProgress donutProgress =  new DonutProgress(context);
            donutProgress.measure(size, size);
            donutProgress.layout(0, 0, size, size);

            donutProgress.setMax(100);
            donutProgress.setProgress(SystemUtil.getBatteryPercentage());
            // A start angle of 270 begins the arc at the top of the ring.
            donutProgress.setStartingDegree(270);
            donutProgress.setTextSize(Util.convertSpToPx(10));
            donutProgress.setText(SystemUtil.getBatteryPercentage()+"%");
            donutProgress.setUnfinishedStrokeWidth(Util.convertDpToPx(3));
            donutProgress.setFinishedStrokeWidth(Util.convertDpToPx(3));

            // When the status bar reads as light, the ring uses the fixed parsed colors; otherwise
            // text and arc use the white color resource.
            if (useDarkThemeNotification(context)) {
                donutProgress.setTextColor(Color.parseColor("#FFA71A"));
                donutProgress.setFinishedStrokeColor(Color.parseColor("#FFA71A"));
                donutProgress.setUnfinishedStrokeColor(Color.parseColor("#FCD698"));
            }
            else {
                donutProgress.setTextColor(ContextCompat.getColor(context, R.color.white));
                donutProgress.setFinishedStrokeColor(ContextCompat.getColor(context, R.color.white));
                donutProgress.setUnfinishedStrokeColor(Color.parseColor("#CBD7F7"));
            }

            // The drawing cache renders the ring into a bitmap, which RemoteViews can carry where
            // a View cannot.
            donutProgress.setDrawingCacheEnabled(true);

            remoteViews.setImageViewBitmap(R.id.imageBackground, donutProgress.getDrawingCache());

            NotificationCompat.Builder builder ;

            builder =    new NotificationCompat.Builder(context)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setLargeIcon(photo)
                        .setSmallIcon(R.drawable.ic_notif_logo_large)
                        .setContentIntent(openMainActivityIntent)
                        .setContent(remoteViews);

            notification = builder.build();

        }catch (Exception e) {
            LogHelper.logx(e);
        }
        return notification;
    }

    /**
     * Removes every notification this app has posted, not only NOTIFICATION_ID.
     */
    public static void cancelAll() {
        NotificationManager notificationManager =
                (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }
    /**
     * If createNotificationBuilder failed and returned null, build() throws a NullPointerException
     * here, which is logged and yields null.
     */
    public static Notification buildActionsNotification() {

        Notification notification = null;
        try{
            NotificationCompat.Builder builder = createNotificationBuilder();

            notification = builder.build();
        }catch (Exception e) {
            LogHelper.logx(e);
        }

        return notification;
    }

    private static NotificationCompat.Builder createNotificationBuilder() {
        Context context = App.getContext();
        NotificationCompat.Builder builder = null;
        try{
            int iconId = R.drawable.ic_notif_logo_large;
            // From Lollipop on, the small icon is a white glyph instead of the large logo used on
            // older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                iconId = R.drawable.ic_caution_action_overlay_white_24px;
            }

            Intent fullScreenIntent = new Intent(App.getContext(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward instead of
            // stacking a new one.
            fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            int requestCode = REQUEST_CODE_BASE +2;
            PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(App.getContext(), requestCode,
                    fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // setAutoCancel(false) keeps the notification after it is tapped.
            builder = new NotificationCompat.Builder(App.getContext())
                    .setSmallIcon(iconId)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentIntent(fullScreenPendingIntent)
                    .setContentTitle(App.getContext().getResources().getString(R.string.app_name_full_acheived))
                    .setColor(ContextCompat.getColor(context,R.color.white))
                    .setAutoCancel(false)
                    ;
        }catch (Exception e) {
            LogHelper.logx(e);
        }

        return builder ;
    }

    public static void cancelNotification(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void cancelNotification() {
        cancelNotification(NOTIFICATION_ID);

    }

    /**
     * Posting under an id that is already showing replaces that notification in place, which is
     * how Server refreshes the battery ring.
     */
    public static void updateNotification(int notificationId, Notification notification) {
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Returns true when the lightness value from NotifyUtil is above 125 and false at 125 or
     * below, so 200 gives true and 80 gives false. If reading the value throws, the result is true
     * only below Lollipop.
     */
    private static boolean useDarkThemeNotification(Context context) {
        boolean result = true;
        boolean fallback =  Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

        try{
            if (NotifyUtil.getStatusBarBackgroundLightValue(context) <= 125) {
                result = false;
            }
        }catch (Exception e) {
            LogHelper.logx(e);
            result = fallback;
        }

        return result ;
    }



}
