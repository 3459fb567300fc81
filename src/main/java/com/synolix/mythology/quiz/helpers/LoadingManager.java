/*
 * Shows the loading dialog that covers the wait after the ad library starts, and shows an
 * interstitial if one becomes available. The single shared instance keeps the activity and action
 * id from the latest cmsStarted. An interstitial-available callback closes the dialog and shows
 * the interstitial for that saved id. An unavailable callback only closes the dialog.
 */
package com.synolix.mythology.quiz.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.kovacnicaCmsLibrary.CMSMain;

/**
 * The loading screen shown after the ad service (re)starts, until it tells whether a start
 * interstitial is available; when it is, that interstitial is shown.
 */
public class LoadingManager {

    private static LoadingManager instance;

    /**
     * This is the activity given to the latest cmsStarted. The interstitial opens on it, so it is
     * null until cmsStarted has run.
     */
    private Activity activity;
    private String actionID;
    private Dialog loading;

    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
        }
        return instance;
    }

    public void cmsStarted(Activity activity, String actionID, boolean showLoading) {
        this.activity = activity;
        this.actionID = actionID;
        // Any earlier dialog is closed first, so a restart of the ad library does not stack a
        // second one.
        hideLoading();
        if (showLoading) {
            loading = new Dialog(activity);
            loading.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loading.setContentView(new ProgressBar(activity));
            // The dialog cannot be cancelled, so only the callbacks close it.
            loading.setCancelable(false);
            loading.show();
        }
    }

    public void startInterstitialAvaiableForActionID() {
        hideLoading();
        if (activity != null) {
            CMSMain.showInterstitialForActionID(activity, actionID);
        }
    }

    public void startInterstitialUnavaiableForActionID() {
        hideLoading();
    }

    private void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Clearing the field makes later hideLoading calls do nothing.
        loading = null;
    }
}
