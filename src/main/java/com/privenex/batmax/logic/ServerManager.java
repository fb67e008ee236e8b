/*
 * Sends start intents to Server, one per action, from the application context, and Server handles
 * them in arrival order on its single thread. activate and deactivate save the setting before
 * sending, so recover and OnBootReceiver see the new value.
 */
package com.privenex.batmax.logic;

import android.content.Intent;

import com.privenex.batmax.App;
import com.privenex.batmax.permission.OverlayPermission;
import com.privenex.batmax.utils.FeatureUtil;

public class ServerManager {

    private static String TAG = ServerManager.class.getSimpleName();

    /**
     * Does nothing when the server is not enabled in settings; Server.recoverAction checks the
     * start conditions itself.
     */
    public static void recover(){
        if  (App.settings().getActivateServer()) {
            Intent intent = new Intent(App.getContext(), Server.class);
            intent.setAction(Server.ACTION_RECOVER);
            App.getContext().startService(intent);
        }
    }

    public static void startActions(){

        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_START_ACTIONS);

        App.getContext().startService(intent);
    }

    /**
     * Unloading stops the actions and ends the service even when activated; the activation setting
     * is left as it is.
     */
    public static void stopServer(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_UNLOAD);
        App.getContext().startService(intent);
    }

    public static void stopActions(){
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_STOP_ACTIONS);
        App.getContext().startService(intent);
    }



    public static void activate(){
        App.settings().setActivateServer(true);
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_ACTIVATE);
        App.getContext().startService(intent);
    }

    public static void deactivate(){
        App.settings().setActivateServer(false);
        Intent intent = new Intent(App.getContext(), Server.class);
        intent.setAction(Server.ACTION_DEACTIVATE);
        App.getContext().startService(intent);
    }

    /**
     * Both the accessibility service and the overlay permission are required; startActionsAction,
     * recoverAction and OnBootReceiver refuse to start without them.
     */
    public static boolean hasStartConditions(){
        return FeatureUtil.isAccessibilityServiceEnabled() &&
                OverlayPermission.hasOverlayPermissionGranted();
    }






}
