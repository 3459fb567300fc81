package com.kovacnicaCmsLibrary;

import android.app.Activity;

/**
 * Stand-in for the ad/CMS library's screen base class, which is not served by any registry.
 * It tells CMSMain when the screen starts, resumes and stops, and declares the callbacks that
 * CMSMain calls on it; they do nothing unless a screen overrides them.
 */
public class CMSActivity extends Activity {

    @Override
    protected void onStart() {
        super.onStart();
        CMSMain.screenStarted(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CMSMain.screenResumed(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CMSMain.screenStopped(this);
    }

    public void cmsStarted() {
    }

    public void nativeAvaiableForActionID(String actionID) {
    }

    public void nativeDidClick(String adID) {
    }

    public void bannerAvaiableForActionID(String actionID) {
    }

    public void videoRewardedForActionID(String actionID) {
    }

    public void takeoverADhiddenForActionID(String actionID) {
    }

    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    public void startInterstitialUnavaiableForActionID(String actionID) {
    }
}
