package com.privenex.batmax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privenex.batmax.logic.IClientController;
import com.privenex.batmax.main.MainFragment;
import com.privenex.batmax.pro.Upgrader;

public class MainActivity extends AppCompatActivity implements IClientController {

    /**
     * Server opens the activity with this action when the notification or the widget asked for
     * actions that lack a permission; MainFragment then shows the request dialog.
     */
    public static final String ACTION_CHECK_PERMISSIONS = "com.privenex.batmax.action.checkPermissions";

    Upgrader mUpgrader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mUpgrader = new Upgrader(this);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new MainFragment()).commit();
        }
    }

    /**
     * An activity already on top gets the intent here rather than a new onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MainFragment fragment = (MainFragment) getFragmentManager().findFragmentById(R.id.container);
        if (ACTION_CHECK_PERMISSIONS.equals(intent.getAction()) && fragment != null) {
            fragment.checkCleanConstraints();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mUpgrader.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mUpgrader.release();
        super.onDestroy();
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }
}
