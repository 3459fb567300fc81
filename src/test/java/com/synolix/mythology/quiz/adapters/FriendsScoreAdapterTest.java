/*
 * Builds a FriendsScoreAdapter over a mixed list of two friend scores and two native ad
 * placeholders and shows it in a RecyclerView inside MainActivity. Each row is then checked as
 * laid out: the texts of a score row, its profile picture cut by the mask once the background load
 * ends, a long name drawn smaller, the one served ad in the first ad row, and the second ad row
 * turned empty once no ad is left for it.
 */
package com.synolix.mythology.quiz.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.synolix.mythology.quiz.MainActivity;
import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.models.FriendScore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

/** Native graphics, so that text is measured as drawn. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class FriendsScoreAdapterTest {

    Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsScoreRowsAnAdRowAndEmptiesAnAdRowWithNoAd() throws InterruptedException {
        // Only one ad is served for the two ad rows, which is what leaves the last ad row empty.
        CMSMain.serveNativeAd(app, app.getString(R.string.cms_native), new CMSAd("thor", "Thor Games", "PLAY", null));
        MainActivity host = Robolectric.setupActivity(MainActivity.class);
        FriendScore friend = new FriendScore();
        friend.name = "Ariadne";
        friend.score = 420;
        friend.rank = 1;
        // The picture comes from a bundled drawable, so loading it needs no network.
        friend.imgUri = "drawable://" + R.drawable.icon_visit;
        ArrayList<Object> data = new ArrayList<>();
        FriendScore longName = new FriendScore();
        longName.name = "Polydeuces Castor Tyndareus Leda Sparta Dioskouroi";
        longName.imgUri = friend.imgUri;
        data.add(friend);
        data.add(longName);
        data.add(new FriendsScoreAdapter.NativeAdItem());
        data.add(new FriendsScoreAdapter.NativeAdItem());

        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        FriendsScoreAdapter adapter = new FriendsScoreAdapter(host, data);
        list.setAdapter(adapter);
        host.setContentView(list);
        // Rows exist only after the list is attached and the main looper has run its layout;
        // before that, findViewByPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Ariadne", ((TextView) row.findViewById(R.id.nameTxt)).getText().toString());
        assertEquals("420", ((TextView) row.findViewById(R.id.scoreTxt)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.rankTxt)).getText().toString());

        // The picture loads in the background, then is cut to the mask's size.
        ImageView picture = row.findViewById(R.id.profilePicImg);
        Bitmap mask = ((BitmapDrawable) app.getResources().getDrawable(R.drawable.profilepic_mask)).getBitmap();
        // Polls at most 100 times, 50 ms apart, about five seconds in all. The sleep gives the
        // background load time, and idling delivers its posted result, until the drawable is a
        // bitmap as wide as the mask.
        for (int i = 0; i < 100 && !(picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == mask.getWidth()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the wait ran out, this cast or the checks below fail.
        Bitmap cut = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals(mask.getHeight(), cut.getHeight());
        // Outside the round mask the picture is cut away; inside it shows.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        // OR-ing in 0xFF000000 sets full alpha, so only the colour channels of the centre pixel
        // are compared.
        assertEquals(Color.parseColor("#3B5998"), cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2) | 0xFF000000);

        // A name too long for its row is shrunk to fit.
        TextView shrunk = list.getLayoutManager().findViewByPosition(1).findViewById(R.id.nameTxt);
        // The first row's short name gives the unshrunk text size to compare against.
        assertTrue(shrunk.getTextSize() < ((TextView) row.findViewById(R.id.nameTxt)).getTextSize());

        View ad = list.getLayoutManager().findViewByPosition(2);
        assertEquals("Thor Games", ((TextView) ad.findViewById(R.id.txtNativeAdTitle)).getText().toString());
        assertTrue(ad.findViewById(R.id.rlNativeItemRootTest).getBackground() instanceof ColorDrawable);

        // The one ad is used, so the second ad row turns empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The adapter changes the list it was given, so the test reads the swap straight from
        // data.
        assertTrue(data.get(3) instanceof FriendsScoreAdapter.EmptyItem);
        assertEquals(2, adapter.getItemViewType(3));
    }
}
