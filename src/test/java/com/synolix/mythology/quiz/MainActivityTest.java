/*
 * Starts the menu under Robolectric. It checks that the guest id is stored, and that the ad
 * library's start opened a loading dialog holding a ProgressBar, which was then closed. It then
 * taps each menu button and checks which screen was started.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void storesTheGuestAndOpensEachScreen() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Guest", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getString("userID", null));
        // The ad service started with the menu: its loading screen was shown, then hidden when the
        // stand-in said there is no start interstitial.
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog's content view is the ProgressBar that LoadingManager set, which identifies
        // this dialog as the loading screen.
        assertTrue(((ViewGroup) loading.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar);
        assertFalse(loading.isShowing());

        int[] buttons = {R.id.menu_play, R.id.menu_shop, R.id.menu_settings};
        Class<?>[] screens = {PlayActivity.class, ShopActivity.class, SettingsActivity.class};
        // buttons and screens are parallel arrays. getNextStartedActivity takes each intent off
        // the queue, so each click is checked against its own start.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }
}
