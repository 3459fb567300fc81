package com.kpn;

import android.app.Activity;

/**
 * Stand-in for the KPN library, which is not served by any registry.
 */
public enum KPNMain {
    INSTANCE;

    /** The service this starts is not rebuilt here, so starting it does nothing. */
    public void start(Activity activity) {
    }
}
