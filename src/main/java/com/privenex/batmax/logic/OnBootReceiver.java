/*
 * On each broadcast it receives, logs the action and restarts Server through
 * ServerManager.recover(), but only when the server is enabled in settings and the start
 * conditions hold.
 */
package com.privenex.batmax.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.batmax.App;
import com.privenex.taflib.helpers.LogHelper;

public class OnBootReceiver extends BroadcastReceiver {
    public static String TAG = OnBootReceiver.class.getSimpleName();

    private Context mContext;
    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        LogHelper.log(TAG, "onReceive : "+intent.getAction());
        // recover() checks the setting again before sending its intent.
        boolean activateServer = App.settings().getActivateServer();
        boolean hasStartConditions = ServerManager.hasStartConditions();
        if (activateServer && hasStartConditions) {
            recoverService();
        }
    }

    private void recoverService() {
        LogHelper.log(TAG, "recoverService");
        ServerManager.recover();

    }
}
