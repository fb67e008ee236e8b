/*
 * Runs as a started service that turns action intents into work on one background HandlerThread.
 * onStartCommand wraps each intent in ProcessActionTask, processAction dispatches on the action
 * string, and synchronized handlers start or stop ActionServer and manage the foreground
 * notification. mActivated records activation: while it is set, stopping the actions keeps the
 * service alive, and while mUpdateNotification is set the notification is rebuilt every
 * UPDATE_NOTIFICATION_DELAY ms. It returns START_STICKY, so a restart by the system comes with a
 * null intent, which is handled as ACTION_RECOVER.
 */
package com.privenex.batmax.logic;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.privenex.batmax.App;
import com.privenex.batmax.MainActivity;
import com.privenex.batmax.prefs.SettingsHelper;
import com.privenex.batmax.utils.BasePrefsHelper;
import com.privenex.batmax.utils.Util;
import com.privenex.batmax.widget.Widget;
import com.privenex.taflib.helpers.LogHelper;

import java.lang.ref.WeakReference;

public class Server  extends Service implements BasePrefsHelper.PrefsListener {

    public static String TAG = Server.class.getSimpleName();

    /**
     * Refresh period of the activation notification: 20000 ms, one rebuild every 20 seconds.
     */
    public static long UPDATE_NOTIFICATION_DELAY = 20000l;

    public static String EXTRA_ARGS = "extraArgs";

    /**
     * Key under which a caller may put a ResultReceiver in the start intent; onStartCommand reads
     * it and passes it along.
     */
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";



    /**
     * These names are prefixed with the package name and computed when the class loads, so
     * App.getContext() must already return a context by then.
     */
    public static String ARG_FROM_WIDGET= App.getContext().getPackageName()+".arg.fromWidget";

    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName()+".arg.fromNotification";

    public static String ACTION_START_ACTIONS = App.getContext().getPackageName()+".action.startActions";
    public static String ACTION_STOP_ACTIONS= App.getContext().getPackageName()+".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName()+".action.isRunning";
    public static String ACTION_UNLOAD = App.getContext().getPackageName()+".action.unload";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName()+".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName()+".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName()+".action.recover";

    /**
     * True from a successful activateAction until deactivateAction. It keeps recoverAction from
     * activating twice and decides whether stopActionsAction unloads the service.
     */
    boolean mActivated;

    /**
     * Both handlers share one looper, built in startThreads, so action processing and notification
     * refreshes never run at the same time.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;

    Handler mNotifHandler;
    Context mContext;

    /**
     * Keeps the self-rescheduling loop in updateNotification alive; clearing it lets the next
     * scheduled run end the loop.
     */
    boolean mUpdateNotification  ;


    public Server() {

    }

    /**
     * Empty callback base; a subclass overrides onStateChanged to receive states.
     */
    public static class  ServerStateListener {
        public void onStateChanged(int state) {

        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients talk to the service only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        // The locale is applied before any notification is built, so notification strings use the
        // chosen language.
        Util.setLocale(mContext, App.settings().getLanguage());
        super.onCreate();

        LogHelper.log(TAG, "onCreate" );

        init();
        // Lets onPrefChanged react to language changes; onDestroy unregisters again.
        App.settings().addPrefsListener(this);

    }


    private void init(){

        // The thread and handlers must exist before any intent is posted to mAsyncHandler; both
        // flags start false for each new service instance.
        startThreads();
        mUpdateNotification   = false;
        mActivated = false;
    }



    @Override
    public int onStartCommand(Intent intent, int flags,  int startId) {
        ResultReceiver receiver = null;
        String action = null;
        // A null intent means the system recreated this sticky service; it is replaced by an
        // ACTION_RECOVER intent with no receiver.
        if (intent == null) {
            LogHelper.log(TAG, "onStartCommand   intent is null");
            action = ACTION_RECOVER;
            intent = new Intent(action);

        }
        else {
            LogHelper.log(TAG, "onStartCommand   action : "+intent.getAction());
            action = intent.getAction();
            receiver = intent.getParcelableExtra(KEY_RECEIVER);
        }

        try{
            if (action != null) {
                if (action == null)
                    throw new Exception("Action is null");

                // Work leaves the main thread here; the task calls processAction on the handler
                // thread.
                mAsyncHandler.post(new ProcessActionTask(this,intent,  receiver));
            }

        }catch (Exception e) {
            LogHelper.logx(e);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which delivers
        // the null intent handled above.
        return Service.START_STICKY;

    }

    /**
     * Compares the action with each known constant, so any other action is ignored. It returns
     * true whatever the handler returns.
     */
    protected boolean processAction(Intent intent, ResultReceiver receiver) {

        if (intent.getAction().equals(ACTION_START_ACTIONS )) {
            startActionsAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_STOP_ACTIONS )) {
            stopActionsAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_UNLOAD )) {
            unloadAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_ACTIVATE)) {
            activateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_DEACTIVATE)) {
            deactivateAction(intent, receiver);
        }
        else if (intent.getAction().equals(ACTION_RECOVER)) {
            recoverAction(receiver);
        }
        return true;
    }



    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy" );

        super.onDestroy();
        // Unregistering keeps settings changes from reaching a destroyed service.
        App.settings().removePrefsListener(this);

        // Drops queued actions and any pending notification refresh, then quits the looper so the
        // thread ends.
        stopThreads();

        System.gc();
    }

    /**
     * Activates only when the start conditions hold, the setting is on and the service is not
     * active yet, so repeated recover intents do not start a second refresh loop. Returns false
     * only if a check throws.
     */
    public synchronized boolean recoverAction(ResultReceiver receiver) {
        try{

            if (ServerManager.hasStartConditions() && (App.settings().getActivateServer() ) && !mActivated) {
                activateAction(null,null);
            }
            return true;

        }catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }

    public synchronized boolean startActionsAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "startActionsAction" );
        try{

            // Only the presence of these extras is tested, not their values; a request from the
            // notification also closes the panel.
            boolean fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = intent.hasExtra(ARG_FROM_WIDGET);

            if (fromNotification) {
                Util.closeNotificationPanel();
            }


            // Without the start conditions the actions cannot start. A request from the
            // notification or widget opens MainActivity to check permissions, then the service
            // unloads and false is returned.
            if (!ServerManager.hasStartConditions()) {
                if (fromNotification || fromWidget) {
                    Intent mainIntent = new Intent(mContext, MainActivity.class);
                    mainIntent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
                    // NEW_TASK is needed because the activity is started from a service context,
                    // not from an activity.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    mContext.startActivity(mainIntent);
                }

                unloadAction(null,null);
                return false;

            }

            // If actions are already running nothing happens, and true is still returned.
            if (!ActionServer.i().isRunning()) {
                // When not activated no foreground notification exists yet, so one is posted
                // before starting so the service stays in the foreground while actions run.
                if (!mActivated) {
                    startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());
                }

                boolean showEndedToast;

                // If requested from widget or notification actions, finish silently
                if (fromWidget || fromNotification) {
                    showEndedToast = false;
                }else {
                    showEndedToast = true;
                }

                // The flag decides whether ActionServer shows a toast when the actions end.
                ActionServer.i().start(showEndedToast);
            }

            return true;
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }



    /**
     * Stops the actions; an activated service stays in the foreground, otherwise it is unloaded.
     * Widgets are refreshed in both cases.
     */
    public synchronized boolean stopActionsAction( Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "stopActionsAction" );
        try{


            ActionServer.i().stop();

            if (!mActivated){
                unloadAction(null,null);
            }


            System.gc();
            updateWidgets(mContext);
            return true;
        }
        catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }



    /**
     * Removes the foreground notification, stops running actions and stops the service, which
     * leads to onDestroy and thread shutdown.
     */
    public synchronized boolean unloadAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "unloadAction" );
        try{

            stopForeground(true);
            if (ActionServer.i().isRunning()) {
                ActionServer.i().stop();
            }
            stopSelf();
            return true;
        }catch (Exception e) {
            LogHelper.logx(e);
        }
        return false;
    }


    /**
     * Posts the foreground notification, starts the refresh loop and then marks the service
     * active. If a notification step throws, false is returned and mActivated stays unchanged.
     */
    public synchronized boolean activateAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "activateAction" );
        boolean result = false;
        try{

            startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());

            mUpdateNotification = true;
            // Posts a fresh notification at once and schedules the next one.
            updateNotification();

            result = true;

        }catch (Exception e) {
            LogHelper.logx(e);
            return false;
        }
        try{
            mActivated = true;
            result = true;
        }catch (Exception e) {
            LogHelper.logx(e);
        }
        return result;
    }

    /**
     * Saves the setting as off, so OnBootReceiver and recoverAction will not reactivate, then
     * unloads. A refresh already scheduled sees mUpdateNotification false and does not post again.
     */
    public synchronized boolean deactivateAction(Intent intent, ResultReceiver receiver) {
        LogHelper.log(TAG, "deactivateAction" );
        try{
            mUpdateNotification = false;
            App.settings().setActivateServer(false);
            mActivated = false;

            unloadAction(null,null);

            return true;
        }catch (Exception e) {
            LogHelper.logx(e);

        }
        return false;
    }

    protected void sendResult(ResultReceiver receiver, int state, boolean result){
        sendResult(receiver, state, result, 0);
    }

    /**
     * The state becomes the result code, and the Bundle carries KEY_RESULT and KEY_ERROR; the
     * three-argument form sends error 0. The receiver must not be null, because send is called on
     * it directly.
     */
    protected void sendResult(ResultReceiver receiver, int state, boolean result, int error){
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_RESULT ,  result);
        bundle.putInt(KEY_ERROR ,  error);
        receiver.send(state, bundle);
    }



    private void startThreads() {
        mThread = new HandlerThread("");
        mThread.start();
        mAsyncHandler = new Handler(mThread.getLooper());
        mNotifHandler = new Handler(mThread.getLooper());
    }

    private void stopThreads() {
        mNotifHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        // Once the looper quits, the HandlerThread ends and messages posted later are not run.
        mThread.getLooper().quit();
    }

    /**
     * Holds the service through a WeakReference so a queued task does not keep a destroyed service
     * reachable; if the service has been collected, run does nothing.
     */
    public static class ProcessActionTask implements Runnable{
        WeakReference outerPtr;
        Intent intent;
        ResultReceiver receiver;
        public ProcessActionTask(Server outer, Intent intent,  ResultReceiver receiver ) {
            outerPtr = new WeakReference<Server>(outer);
            this.intent = intent;
            this.receiver = receiver;
        }
        @Override
        public void run() {
            Server outer = (Server)outerPtr.get();
            if (outer != null) {
                outer.processAction(intent, receiver);

            }
        }
    }

    protected Context getContext() {
        return mContext;
    }


    /**
     * Broadcasts ACTION_APPWIDGET_UPDATE to Widget with the ids of all its placed instances, so
     * each one redraws.
     */
    public static void  updateWidgets( Context context) {
        Intent intent = new Intent(context.getApplicationContext(), Widget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager mgr = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, Widget.class);
        int[] ids = mgr.getAppWidgetIds(cn);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    /**
     * Each run posts a rebuilt notification under NOTIFICATION_ID and schedules the next run on
     * mNotifHandler after UPDATE_NOTIFICATION_DELAY; the loop stops once mUpdateNotification is
     * false.
     */
    final void updateNotification() {
        if (mUpdateNotification){
            NotificationUtil.updateNotification(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification()) ;
            mNotifHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateNotification();
                }
            }, UPDATE_NOTIFICATION_DELAY);
        }
    }


    @Override
    public void onPrefChanged(String id) {
        // On a language change the locale is applied again; if the service is activated, the
        // notification is rebuilt through startForeground so its text uses the new language.
        if (id.equals(SettingsHelper.KEY_PREF_LANGUAGE)) {
            Util.setLocale(mContext, App.settings().getLanguage());
            if (mActivated) {
                startForeground(NotificationUtil.NOTIFICATION_ID, NotificationUtil.buildActivationNotification());
            }
        }
    }
}
