/*
 * Drives SummaryActivity through Robolectric for a fixed one-answer round. It checks what the
 * activity stores for the player, which views it shows, how menu, back and try-again leave the
 * screen, and how it fills its banner and native ad slots. Ads exist only once a test serves them
 * through CMSMain. CMSMain clears its maps whenever the application context changes, and
 * Robolectric gives each test a new application, so nothing served in one test reaches another.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.synolix.mythology.quiz.models.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class SummaryActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The store the assertions read is named after the userID that guest() writes under
     * ActivePlayer before each test.
     */
    SharedPreferences guest = app.getSharedPreferences("Guest", Context.MODE_PRIVATE);

    @Before
    public void guest() {
        app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).edit().putString("userID", "Guest").commit();
    }

    /** A summary of a round of one answer in a second (90 points) from 20 coins and the given high score. */
    ActivityController<SummaryActivity> summary(int highScore) {
        Game game = new Game(20, highScore);
        game.answer(true, 1);
        // setup() takes the activity through create, start and resume, so its saves and its ad
        // callbacks have already run when the caller reads it.
        return Robolectric.buildActivity(SummaryActivity.class,
                new Intent(app, SummaryActivity.class).putExtra("Game", game)).setup();
    }

    @Test
    public void aNewHighScoreIsSavedAndBadgedATieIsNot() {
        SummaryActivity summary = summary(50).get();
        assertEquals(90, guest.getInt("highScoree", 0));
        assertEquals(25, guest.getInt("coins", 0));
        assertEquals(View.VISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
        assertEquals("90", ((TextView) summary.findViewById(R.id.summary_highscore)).getText().toString());

        guest.edit().putInt("highScoree", 120).commit();
        // The game's high score now equals the round's 90, a tie: the badge is expected hidden,
        // and the stored 120 must not be replaced by the lower score.
        summary = summary(90).get();
        assertEquals(120, guest.getInt("highScoree", 0));
        assertEquals(View.INVISIBLE, summary.findViewById(R.id.highScoreImg).getVisibility());
    }

    @Test
    public void offlineMarksThePostPending() {
        summary(0);
        // Robolectric starts with an active network, so an online round is expected to leave no
        // "posteed" key at all.
        assertFalse(guest.contains("posteed"));

        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        network.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Clearing both network types and the active network makes the device look offline.
        network.setActiveNetworkInfo(null);
        summary(0);
        assertFalse(guest.getBoolean("posteed", true));
    }

    @Test
    public void menuBackAndTryAgainGoOnDirectlyOrAfterTheInterstitial() {
        SummaryActivity summary = summary(0).get();
        summary.findViewById(R.id.summary_menu_txt).performClick();
        assertTrue(summary.isFinishing());

        summary = summary(0).get();
        summary.onBackPressed();
        assertTrue(summary.isFinishing());

        summary = summary(0).get();
        summary.findViewById(R.id.summary_try_again_txt).performClick();
        assertTrue(summary.isFinishing());
        assertEquals(PlayActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());

        // Each serve allows one show, and showing posts the close callback to the main looper
        // instead of running it, so the screen cannot finish on the click itself.
        CMSMain.serveInterstitial(app, app.getString(R.string.cms_menuongameover));
        summary = summary(0).get();
        summary.findViewById(R.id.summary_menu_txt).performClick();
        assertFalse(summary.isFinishing());
        // Idling runs the posted takeoverADhiddenForActionID call, the same call a closed
        // interstitial brings, and only after it does the screen finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(summary.isFinishing());

        CMSMain.serveInterstitial(app, app.getString(R.string.cms_tryagain));
        summary = summary(0).get();
        summary.findViewById(R.id.summary_try_again_txt).performClick();
        assertNull(shadowOf(summary).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(summary.isFinishing());
        assertEquals(PlayActivity.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServedBannerFillsTheSlot() {
        CMSMain.serveBanner(app, app.getString(R.string.cms_banner));
        SummaryActivity summary = summary(0).get();
        // Served banners are reported on each resume, and bannerViewForActionID returns a frame
        // holding one "Ad" label, so one child means the slot holds that one frame.
        assertEquals(View.VISIBLE, summary.adView.getVisibility());
        assertEquals(1, summary.adView.getChildCount());
    }

    @Test
    public void aNativeAdClickBringsAFreshAdAndAStopCanRemoveIt() {
        String longTitle = "The Labours of Heracles, all twelve";
        // Both ads share one action ID; getNativeAdForActionID returns the first of them whose id
        // is not yet in the used set.
        CMSMain.serveNativeAd(app, app.getString(R.string.cms_native), new CMSAd("first", longTitle, "PLAY", null));
        CMSMain.serveNativeAd(app, app.getString(R.string.cms_native), new CMSAd("second", "Odin", "READ", null));
        ActivityController<SummaryActivity> controller = summary(0);
        SummaryActivity summary = controller.get();
        View nativeAd = summary.findViewById(R.id.nativeAd);
        TextView title = summary.findViewById(R.id.txtNativeAdTitle);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertTrue(title.getText().toString().endsWith("..."));
        assertTrue(title.getText().length() < longTitle.length());

        // registerViewForInteraction makes this click report nativeDidClick; the texts expected
        // next are the second ad's, which getNativeAdForActionID gives only once the first id is
        // marked used.
        title.performClick();
        assertEquals("Odin", title.getText().toString());
        assertEquals("READ", ((TextView) summary.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());

        CMSMain.setShouldRemoveNativeAd(app, true);
        // pause().stop() reaches onStop, where the removal flag set just above is expected to hide
        // the ad slot.
        controller.pause().stop();
        assertEquals(View.GONE, nativeAd.getVisibility());
    }
}
