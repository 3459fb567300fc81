/*
 * Opens PlayActivity with one native ad served and answers the first question. It then checks that
 * the answer dialog shows that ad with its "Ad" mark, opens the shop from its earn-coins button,
 * and on next closes and moves PlayActivity on to another question.
 */
package com.synolix.mythology.quiz.customComponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.synolix.mythology.quiz.PlayActivity;
import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.ShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AnswerDialogTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheServedAdOpensTheShopAndNextCallsTheOwnerBack() {
        // Served before the activity exists, so the ad is already there from the screen's first
        // resume.
        CMSMain.serveNativeAd(app, app.getString(R.string.cms_native), new CMSAd("hermes", "Hermes Delivers", "GET", null));
        PlayActivity play = Robolectric.setupActivity(PlayActivity.class);
        TextView question = play.findViewById(R.id.question);
        String firstQuestion = question.getText().toString();
        // The click opens the answer dialog, which getLatestDialog then finds.
        play.findViewById(R.id.answer0).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nativeAd).getVisibility());
        assertEquals("Hermes Delivers", ((TextView) dialog.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertEquals("GET", ((TextView) dialog.findViewById(R.id.txtNativeAdButtonTitle)).getText().toString());
        // mustIncludeView supplies a single "Ad" label, the only child expected in the holder.
        assertEquals(1, ((ViewGroup) dialog.findViewById(R.id.rlMustViewHolder)).getChildCount());
        // Null means the one served ad is now marked used, so firstUnused finds none left for this
        // action ID.
        assertNull(CMSMain.getNativeAdForActionID(app, app.getString(R.string.cms_native)));

        dialog.findViewById(R.id.earnCoinsT).performClick();
        assertEquals(ShopActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());

        dialog.findViewById(R.id.next_btn).performClick();
        assertFalse(dialog.isShowing());
        // A changed question text shows that the dialog called its owner back.
        assertNotEquals(firstQuestion, question.getText().toString());
    }
}
