/*
 * Robolectric tests of the shop for the guest player. A watched video adds 10 coins to the "Guest"
 * preferences and shows a toast, while the video buttons without a served video show noVideo and
 * add nothing. The like button opens the page, adds 50 coins once, stores a liked flag, and stays
 * hidden afterwards. The page opens in the native app when that app is registered to handle it. A
 * served banner fills the banner slot.
 */
package com.synolix.mythology.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.kovacnicaCmsLibrary.CMSMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    Application app = RuntimeEnvironment.getApplication();
    /**
     * The coins live in the preferences named by the guest's id, the same ones PlayActivity reads.
     */
    SharedPreferences guest = app.getSharedPreferences("Guest", Context.MODE_PRIVATE);

    @Before
    public void guest() {
        app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).edit().putString("userID", "Guest").commit();
    }

    @Test
    public void aWatchedVideoCreditsCoinsAndNoVideoSaysSo() {
        // Only the watch-video action id gets a served video, so the two later buttons find none.
        CMSMain.serveVideo(app, app.getString(R.string.cms_watchvideo));
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        shop.findViewById(R.id.shop_vungle).performClick();
        // The credit and toast are checked only after the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, guest.getInt("coins", 0));
        assertEquals("COINS  10", ShadowToast.getTextOfLatestToast());

        shop.findViewById(R.id.shop_adColony).performClick();
        assertEquals(app.getString(R.string.noVideo), ShadowToast.getTextOfLatestToast());
        shop.findViewById(R.id.shop_adColonyNEW).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The balance is still 10, so the button without a served video added nothing.
        assertEquals(10, guest.getInt("coins", 0));
    }

    @Test
    public void likeOpensThePageCreditsOnceAndHides() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        View like = shop.findViewById(R.id.shop_like);
        like.performClick();
        Intent page = shadowOf(shop).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Without the app registered, the page opens as a web address built from the faceChannel
        // string.
        assertEquals("https://www.facebook.com/" + app.getString(R.string.faceChannel), page.getDataString());
        assertEquals(View.GONE, like.getVisibility());
        assertEquals(50, guest.getInt("coins", 0));

        shop = Robolectric.setupActivity(ShopActivity.class);
        like = shop.findViewById(R.id.shop_like);
        // A new shop reads the stored liked flag and starts with the button hidden.
        assertEquals(View.GONE, like.getVisibility());
        // performClick still runs the listener on a GONE view, and the balance staying at 50 shows
        // the reward is given only once.
        like.performClick();
        assertEquals(50, guest.getInt("coins", 0));
        assertTrue(app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).getBoolean("liked", false));

        // With the Facebook app there, the page opens in it.
        app.getSharedPreferences("ActivePlayer", Context.MODE_PRIVATE).edit().putBoolean("liked", false).commit();
        Intent fbPage = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + app.getString(R.string.our_facebook_page)));
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.packageName = "com.facebook.katana";
        facebook.activityInfo.name = "Page";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(fbPage, facebook);
        shop = Robolectric.setupActivity(ShopActivity.class);
        shop.findViewById(R.id.shop_like).performClick();
        assertEquals(fbPage.getData(), shadowOf(shop).getNextStartedActivity().getData());
    }

    @Test
    public void aServedBannerFillsTheSlot() {
        CMSMain.serveBanner(app, app.getString(R.string.cms_banner));
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        // The banner slot is visible and holds exactly one child, the served banner.
        assertEquals(View.VISIBLE, shop.adView.getVisibility());
        assertEquals(1, shop.adView.getChildCount());
    }
}
