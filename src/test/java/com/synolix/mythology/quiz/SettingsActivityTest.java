/*
 * Robolectric tests of the settings screen. The sound button flips the stored "on" value in the
 * "Sound" preferences and its image, and a new screen shows the stored state. The screen finishes
 * when stopped or when its close button is tapped. The instructions dialog shows its text and
 * closes by button or Back. A native ad served before start replaces the logo.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.synolix.mythology.quiz.customComponents.InstructionsDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads which drawable resource the sound button's image was created from, through
     * Robolectric's drawable shadow.
     */
    static int imageOf(SettingsActivity settings) {
        return shadowOf(((ImageView) settings.findViewById(R.id.sound_btn)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundTogglesAndIsSavedAndTheScreenClosesWhenItStops() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        assertEquals(R.drawable.sound_on_btn, imageOf(settings));

        settings.findViewById(R.id.sound_btn).performClick();
        // The default here is 1, so reading 0 proves a 0 was stored.
        assertEquals(0, app.getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 1));
        assertEquals(R.drawable.sound_off_btn, imageOf(settings));

        // A new instance must read the stored off state, not the default.
        settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(R.drawable.sound_off_btn, imageOf(settings));
        settings.findViewById(R.id.sound_btn).performClick();
        // This time the default is 0, so reading 1 proves the toggle stored 1.
        assertEquals(1, app.getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt("on", 0));
        assertEquals(R.drawable.sound_on_btn, imageOf(settings));

        // Only stopping the first instance is tested; it finishes on stop. The close button is
        // then checked on the second instance.
        controller.pause().stop();
        assertTrue(controller.get().isFinishing());
        settings.findViewById(R.id.closeI).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void instructionsOpenAndCloseByButtonBackOrOutsideTap() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.instructions).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof InstructionsDialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.instructions_text),
                ((TextView) dialog.findViewById(R.id.tekstInstT)).getText().toString());
        // Robolectric reports whether the dialog is set to close on a tap outside it; this test
        // does not perform such a tap.
        assertTrue(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.findViewById(R.id.closeI).performClick();
        assertFalse(dialog.isShowing());

        settings.findViewById(R.id.instructions).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The back press must dismiss the dialog without the close button.
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aServedNativeAdTakesTheLogosPlace() {
        // The ad is queued for the settings screen's native-ad action id before the screen starts,
        // so the screen finds it while setting up.
        CMSMain.serveNativeAd(app, app.getString(R.string.cms_native), new CMSAd("zeus", "Zeus Tales", "READ", null));
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.nativeAd).getVisibility());
        // The logo is GONE, not INVISIBLE, so the ad takes over its space in the layout.
        assertEquals(View.GONE, settings.findViewById(R.id.logoI).getVisibility());
        assertEquals("Zeus Tales", ((TextView) settings.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.llNativeItemRoot).getVisibility());
    }
}
