/*
 * Shows the results of a finished round from the Game passed in the intent, saves the player's
 * coins and any new high score, and decides whether the score should be posted. onCreate does all
 * of this in order: it binds views, fills the stat texts, writes to the active player's
 * preferences, then applies the named background images. The menu, try-again and back actions each
 * first ask the CMS library for an interstitial. When one is shown, the navigation is left to
 * takeoverADhiddenForActionID, which uses the shared tryAgain flag. The remaining callbacks place
 * a banner and a native ad that is hidden until its image has loaded.
 */
package com.synolix.mythology.quiz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.ImageHelper;
import com.synolix.mythology.quiz.helpers.LoadingManager;
import com.synolix.mythology.quiz.helpers.NativeAdTitleFormat;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.synolix.mythology.quiz.models.Game;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Gets its banner, interstitial and native-ad callbacks from CMSFragmentActivity, and overrides
 * them below to place ads and finish deferred navigation.
 */
public class SummaryActivity extends CMSFragmentActivity {

    private RelativeLayout field_score;
    private RelativeLayout field_highscore;
    private RelativeLayout field_coins;
    private RelativeLayout field_time;
    private RelativeLayout field_correct;
    private RelativeLayout field_hint;
    private RelativeLayout field_correct_answersR;
    private TextView summary_menu_txt, summary_try_again_txt;
    private RelativeLayout root;
    private ImageView odvojeniCoins;
    Typeface typefaceCondensed;
    Typeface typefaceBold;
    ImageView highScoreImg;

    /**
     * This is true when this summary should post the score: after a new high score, or when an
     * earlier post is still pending. The guest and offline checks in onCreate then clear it.
     */
    boolean post = false;
    boolean asked = false;


    private View nativeAd;
    private LinearLayout llNativeItemRoot;
    private CMSAutoResizeTextView txtNativeAdTitle, txtNativeAdButtonTitle;
    private ImageView imgNativeAd;
    private RelativeLayout rlMustViewHolder;
    private ProgressBar pgLoading;


    private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");


    Game game;

    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    /**
     * Set only by the try-again click. takeoverADhiddenForActionID reads it, so closing the
     * try-again interstitial opens PlayActivity only after the user asked for it, and then clears
     * it.
     */
    public boolean tryAgain = false;

    //Sound Manager
    SoundManager snd;
    int click;

    /**
     * Holds the banner view. bannerAvaiableForActionID clears and refills it.
     */
    public RelativeLayout adView;

    /**
     * Must run after setContentView, because findViewById returns null until the layout is
     * inflated. setDrawable and the click listeners rely on these fields.
     */
    private void findViews() {
        field_highscore = (RelativeLayout)findViewById(R.id.field_highscore);
        field_score = (RelativeLayout)findViewById(R.id.field_score);
        field_coins = (RelativeLayout)findViewById(R.id.field_coins);
        field_time = (RelativeLayout)findViewById(R.id.field_time);
        field_correct = (RelativeLayout)findViewById(R.id.field_correct);
        field_hint = (RelativeLayout)findViewById(R.id.field_hint);
        field_correct_answersR = (RelativeLayout)findViewById(R.id.field_correct_answersR);
        summary_try_again_txt = (TextView)findViewById(R.id.summary_try_again_txt);
        summary_menu_txt = (TextView)findViewById(R.id.summary_menu_txt);
        root = (RelativeLayout)findViewById(R.id.root);
        odvojeniCoins = (ImageView)findViewById(R.id.odvojeniCoins);


        nativeAd = findViewById(R.id.nativeAd);
        llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
        txtNativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
        imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
        rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
        txtNativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = (ProgressBar) findViewById(R.id.pgLoading);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);

        // Runs before any field is used. setDrawable at the end of onCreate dereferences most of
        // these views.
        findViews();

        adView = (RelativeLayout)findViewById(R.id.adView);





        Intent intent = getIntent();
        // The caller must put a Game under the key "Game". Every later step dereferences it
        // without a check.
        game = (Game) intent.getSerializableExtra("Game");

        typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");


        TextView summaryTxt = (TextView) findViewById(R.id.summary_title);
        summaryTxt.setTypeface(typefaceCondensed);
        TextView score = (TextView) findViewById(R.id.summary_score);
        // Integer.toString is needed because TextView.setText(int) treats an int as a string
        // resource id, not as text to show.
        score.setText(Integer.toString(game.getScore()));
        score.setTypeface(typefaceBold);

        TextView scoreTxt = (TextView)findViewById(R.id.summary_score_txt);
        scoreTxt.setTypeface(typefaceBold);

        TextView summary_correct_answers = (TextView)findViewById(R.id.summary_correct_answers);
        summary_correct_answers.setTypeface(typefaceBold);

        TextView correct_answers_v = (TextView)findViewById(R.id.correct_answers_v);
        correct_answers_v.setTypeface(typefaceBold);
        correct_answers_v.setText(Integer.toString(game.getCorrect()));

        TextView coins = (TextView) findViewById(R.id.summary_coins);
        coins.setText(Integer.toString(game.getCoinsEarned()));
        coins.setTypeface(typefaceBold);

        TextView coinsTxt = (TextView) findViewById(R.id.summary_coins_txt);
        coinsTxt.setTypeface(typefaceBold);


        TextView time = (TextView) findViewById(R.id.summary_time);
        time.setText(game.getTotalTime() + " sec");
        time.setTypeface(typefaceBold);

        TextView timeTxt = (TextView) findViewById(R.id.summary_time_txt);
        timeTxt.setTypeface(typefaceBold);


        TextView correct = (TextView) findViewById(R.id.summary_correct);
        // Appending "" turns the int into a String for the same reason that Integer.toString is
        // used above.
        correct.setText(game.getCorrectInRowMax() + "");
        correct.setTypeface(typefaceBold);

        TextView correctTxt = (TextView) findViewById(R.id.summary_correct_txt);
        correctTxt.setTypeface(typefaceBold);


        TextView hint = (TextView) findViewById(R.id.summary_hint);
        hint.setText(game.getHints() + "");
        hint.setTypeface(typefaceBold);

        TextView hintTxt = (TextView) findViewById(R.id.summary_hint_txt);
        hintTxt.setTypeface(typefaceBold);


        // This local shadows the field of the same name. It looks up the same id, so the listener
        // below and setDrawable act on the same view.
        TextView summary_menu_txt = (TextView) findViewById(R.id.summary_menu_txt);
        summary_menu_txt.setTypeface(typefaceCondensed);
        summary_try_again_txt.setTypeface(typefaceCondensed);

        highScoreImg = (ImageView) findViewById(R.id.highScoreImg);
        highScoreImg.setVisibility(View.INVISIBLE);

        TextView highScoreTxt = (TextView) findViewById(R.id.summary_highscore_txt);
        highScoreTxt.setTypeface(typefaceBold);

        TextView highscore = (TextView) findViewById(R.id.summary_highscore);
        highscore.setTypeface(typefaceBold);

        snd = new SoundManager(getApplicationContext());
        // The sound id is kept in a field so both click listeners can play it.
        click = snd.load(R.raw.click);
        snd.setVolume(100f);




        // A two-step lookup: the "ActivePlayer" file stores the current userID, and that id names
        // the per-player preferences file opened next. prefName must not be null, because
        // equalsIgnoreCase is later called on it.
        sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
        String prefName= sharedPref.getString("userID", null);

        sharedPref = getSharedPreferences(prefName, MODE_PRIVATE);

        editor = sharedPref.edit();
        // Overwrites the stored coin total with the game's running total, not with the coins
        // earned in this round.
        editor.putInt("coins", game.getCoins());
        editor.commit();

        // Only a strictly higher score counts. For example, a score of 120 against a high score of
        // 100 stores 120 under "highScoree", sets post and shows the badge. A score of 100 would
        // not.
        if (game.getScore() > game.getHighScore()) {
            editor.putInt("highScoree", game.getScore());
            editor.commit();
            post = true;
            highScoreImg.setVisibility(View.VISIBLE);
            // This updates the game before the high score is shown, so the displayed high score
            // already includes this round.
            game.setHighScore(game.getScore());
        } else {
            // The default of true means a player who never had a failed post has nothing pending.
            if (sharedPref.getBoolean("posteed", true) == false) {
                post = true;
            }
        }

        highscore.setText(Integer.toString(game.getHighScore()));

        // A guest never posts, whether from a new high score or from a pending flag.
        if (prefName.equalsIgnoreCase("Guest"))
        {

            post = false;
        }

        // When offline, the post is cancelled and "posteed" is stored as false. A later summary
        // that has a connection then finds the pending flag through the check above, even without
        // a new high score.
        if (!netCheck())
        {
            post= false;
            editor.putBoolean("posteed", false);
            editor.commit();
        }

        // Plays the click only when the "Sound" preference "on" is 1, and 1 is the default. If the
        // interstitial is shown, finishing is left to takeoverADhiddenForActionID.
        summary_menu_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences sharedPref = getSharedPreferences("Sound", MODE_PRIVATE);
                int on = sharedPref.getInt("on", 1);

                if(on == 1){
                    snd.play(click);}
                if (!CMSMain.showInterstitialForActionID(SummaryActivity.this, getString(R.string.cms_menuongameover))) {
                    finish();
                }



            }
        });

        summary_try_again_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPref = getSharedPreferences("Sound", MODE_PRIVATE);
                int on = sharedPref.getInt("on", 1);
                if (on == 1){
                    snd.play(click);
                }

                // Set before the interstitial is requested, so the hide callback can already see
                // it when the ad closes.
                tryAgain = true;
                // When no interstitial is shown, PlayActivity starts at once and tryAgain stays
                // true, which has no further effect because the activity finishes.
                if (!CMSMain.showInterstitialForActionID(SummaryActivity.this, getString(R.string.cms_tryagain))) {
                    Intent intent = new Intent(SummaryActivity.this, PlayActivity.class);
                    startActivity(intent);
                    finish();
                }




            }
        });



        // Must come after findViews, because every view it touches is one of the bound fields.
        setDrawable();
    }

    private void setDrawable(){

        // Each image is resolved by name through MyApplication.getRes. The seven stat fields share
        // one background name.
        root.setBackgroundResource(MyApplication.getRes("bg",this));
        field_score.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_highscore.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_coins.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_time.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_correct_answersR.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_correct.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        field_hint.setBackgroundResource(MyApplication.getRes("zelena_podloga",this));
        summary_menu_txt.setBackgroundResource(MyApplication.getRes("playbtnevensmaller", this));
        summary_try_again_txt.setBackgroundResource(MyApplication.getRes("playbtnevensmaller", this));
        highScoreImg.setImageResource(MyApplication.getRes("highscore", this));
        odvojeniCoins.setImageResource(MyApplication.getRes("coins_odvojeni",this));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Returns false at the first element of subset that superset lacks, otherwise true. An empty
     * subset gives true.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first one that
     * is connected. It returns false when there is no ConnectivityManager or when none of the
     * three is connected.
     */
    public boolean netCheck()
    {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null) {
            NetworkInfo networkInfoWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfoWifi != null) {
                if (networkInfoWifi.isConnected()) {
                    return true;
                }
            }

            NetworkInfo networkInfoMobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfoMobile != null) {
                if (networkInfoMobile.isConnected()) {
                    return true;
                }
            }

            // This catches a connected active network that is neither Wi-Fi nor mobile.
            NetworkInfo networkInfoOther = connMgr.getActiveNetworkInfo();
            if (networkInfoOther != null) {
                if (networkInfoOther.isConnected()) {
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void onBackPressed() {
        // Behaves like the menu button, but without the click sound.
        if (!CMSMain.showInterstitialForActionID(this, getString(R.string.cms_menuongameover))) {
            finish();
        }
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // Completes the navigation that the menu and back actions deferred while their
        // interstitial was shown.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_menuongameover))) {
            finish();
        } else if (actionID.equalsIgnoreCase(getString(R.string.cms_tryagain))) {
            // The guard keeps the try-again interstitial from restarting play unless the try-again
            // button started it.
            if (tryAgain) {
                Intent intent = new Intent(SummaryActivity.this, PlayActivity.class);
                startActivity(intent);
                tryAgain = false;
                finish();
            }
        }
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // Ignores actionID and always asks for the cms_banner view. removeAllViews keeps repeated
        // callbacks from stacking banners.
        ViewGroup banner = CMSMain.bannerViewForActionID(SummaryActivity.this, this.getString(R.string.cms_banner));
        if (banner!=null) {
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        // Both start-interstitial callbacks notify LoadingManager and then start KPNMain, so
        // KPNMain starts whether or not the interstitial is available.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // The final argument is true only when the constant "showLoadingAfterCMSRestart" equals
        // "YES", ignoring case.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_appStart), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }

    /** Native */
    boolean nativeShowed = false;

    @Override
    public void nativeAvaiableForActionID(String actionID) {
        // Reacts only to the cms_native action. After an ad is shown, later availability callbacks
        // are ignored until removeNativeAd clears nativeShowed.
        if (actionID.equalsIgnoreCase(getString(R.string.cms_native))) {
            if (!nativeShowed) {
                showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
            }
        }
    }

    private void showNativeAd(final CMSAd ad) {
        if (ad == null) {
            return;
        }
        // When the "nativeSummary" setting is missing or not exactly "YES", the container is
        // hidden and nativeShowed stays false.
        if (Constants.getInstance().getValue("nativeSummary") == null || !Constants.getInstance().getValue("nativeSummary").equals("YES")) {
            removeNativeAd();
            return;
        }
        // Set before the image loads, so a second availability callback during loading does not
        // show another ad.
        nativeShowed = true;

        // show ad layout
        nativeAd.setVisibility(View.VISIBLE);

        // Bgd color of Native container
        nativeAd.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSummaryBgdColor")));

        // Title layout
        txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(ad.getName()));
        // The color constants hold hex digits without the '#'. For example, "FF0000" becomes
        // "#FF0000" before Color.parseColor reads it.
        txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSummaryTitleColor")));

        // CallToAction layout
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // Five dp is converted to pixels. The eight array entries are the x and y radii of the
        // four corners, so all corners are rounded the same.
        if (Constants.getInstance().getValue("nativeSummaryCtaRadius").equalsIgnoreCase("YES")) {
            float radius = ImageHelper.convertDpToPixel(5, this);
            shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        }
        shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSummaryCtaBgdColor")));
        if (Constants.getInstance().getValue("nativeSummaryCtaStroke").equalsIgnoreCase("YES")) {
            // The 3 dp stroke is cast down to whole pixels. On a density of 2.0 it becomes 6 px.
            int stroke = (int) ImageHelper.convertDpToPixel(3, this);
            shape.setStroke(stroke, Color.parseColor("#" + Constants.getInstance().getValue("nativeSummaryCtaStrokeColor")));
        }
        txtNativeAdButtonTitle.setText(ad.getCallToAction());
        txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSummaryCtaTextColor")));
        txtNativeAdButtonTitle.setBackgroundDrawable(shape);

        // The ad content stays hidden behind the spinner until the image has loaded. If loading
        // fails the ad is removed; if it is cancelled, nothing reveals it.
        llNativeItemRoot.setVisibility(View.INVISIBLE);

        // Loading image
        pgLoading.setVisibility(View.VISIBLE);
        String link = ad.splashHorizontalLink();
        // Loads asynchronously into imgNativeAd. The listener below switches between the spinner
        // and the ad content as loading progresses.
        ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                pgLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                removeNativeAd();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // Guards against the views being unavailable when the load finishes.
                if (pgLoading != null && llNativeItemRoot != null) {
                    pgLoading.setVisibility(View.INVISIBLE);
                    llNativeItemRoot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });

        // Add click tracking
        List<View> mViews = new ArrayList<View>();
        // The title, call-to-action and image become the clickable parts of the ad, registered on
        // the nativeAd container.
        mViews.add(txtNativeAdTitle);
        mViews.add(txtNativeAdButtonTitle);
        mViews.add(imgNativeAd);
        ad.registerViewForInteraction(SummaryActivity.this, nativeAd, mViews);

        // Add must view
        View mustView = ad.mustIncludeView(SummaryActivity.this);
        // Clears any must-include view from an earlier showing, so that showing again after a
        // click does not stack them.
        if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) {
            rlMustViewHolder.removeAllViews();
        }
        // The must-include view may be absent, and then the holder stays empty.
        if (mustView != null) {
            rlMustViewHolder.addView(mustView);
        }

        // Add impression tracking
        CMSMain.nativeAdUsed(SummaryActivity.this, ad.getAdID());
    }

    /**
     * Clearing nativeShowed lets the next nativeAvaiableForActionID callback show an ad again.
     */
    private void removeNativeAd() {
        nativeShowed = false;
        nativeAd.setVisibility(View.GONE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Skipped while the activity is finishing. Otherwise it removes the ad only when CMSMain
        // reports that it should.
        if (!isFinishing() && CMSMain.shouldRemoveNativeAd()) {
            removeNativeAd();
        }
    }

    @Override
    public void nativeDidClick(String actionID) {
        super.nativeDidClick(actionID);
        // Fetches a new native ad right after a click and calls showNativeAd directly, bypassing
        // the nativeShowed check, so the current ad's content is replaced.
        showNativeAd(CMSMain.getNativeAdForActionID(SummaryActivity.this, getString(R.string.cms_native)));
    }
}
