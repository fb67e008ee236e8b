package com.privenex.batmax.logic;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * While ActionServer runs, hands it each new state of the active window, so that it presses the
 * buttons of the App info screen.
 */
public class ActionAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (ActionServer.i().isRunning()) {
            ActionServer.i().onWindowChanged(getRootInActiveWindow());
        }
    }

    @Override
    public void onInterrupt() {
    }
}
