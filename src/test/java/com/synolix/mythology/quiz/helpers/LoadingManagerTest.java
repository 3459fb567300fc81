/*
 * Calls ShopActivity's start callbacks by hand, in the order CMSMain uses for the first started
 * screen. It checks that the loading dialog stays up after cmsStarted and is dismissed by either
 * start-interstitial callback, with the available one also using up the served interstitial.
 */
package com.synolix.mythology.quiz.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.kovacnicaCmsLibrary.CMSMain;
import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ad service's start callbacks, as a screen hands them to LoadingManager. */
@RunWith(RobolectricTestRunner.class)
public class LoadingManagerTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLoadingScreenShowsUntilTheStartInterstitialIsKnown() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        shop.cmsStarted();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Not cancelable, so back cannot close it before either start callback arrives.
        assertFalse(shadowOf(loading).isCancelable());
        assertTrue(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        // The unavailable callback alone is enough to close it.
        shop.startInterstitialUnavaiableForActionID(null);
        assertFalse(loading.isShowing());

        String appStart = app.getString(R.string.cms_appStart);
        // One serve under the start action ID allows exactly one show.
        CMSMain.serveInterstitial(app, appStart);
        shop.cmsStarted();
        loading = ShadowDialog.getLatestDialog();
        shop.startInterstitialAvaiableForActionID(appStart);
        assertFalse(loading.isShowing());
        // The served start interstitial was shown, so none is left to show.
        assertFalse(CMSMain.showInterstitialForActionID(shop, appStart));
    }
}
