/*
 * Shows a non-cancelable result popup after a quiz answer, with a correct or wrong verdict, the
 * game's time spent, new score and new coins, a link to the shop, and a next button. The
 * constructor picks the verdict image and text, and it fetches a native ad from the ad library
 * when the "nativeAnswerDialog" setting is "YES". onCreate picks the layout according to whether
 * an ad was obtained, binds the views, and then runs showNativeAd before setDrawable. The owner
 * activity must implement NoticeDialogListener, which is checked in onCreate.
 */
package com.synolix.mythology.quiz.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.MyApplication;
import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.ShopActivity;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.ImageHelper;
import com.synolix.mythology.quiz.helpers.NativeAdTitleFormat;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.synolix.mythology.quiz.models.Game;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AnswerDialog extends Dialog {

    /**
     * Implemented by the owner activity; onDialogClick runs when the next button is tapped, after
     * the dialog has already been dismissed.
     */
    public interface NoticeDialogListener {
        public void onDialogClick();
    }


    ImageView cImg,btn, coins;
    TextView earnCoinsT;
    NoticeDialogListener mListener;
    TextView time, score;
    String imgName, text;
    private RelativeLayout dialog_coinsR;
    SoundManager snd;
    int click;
    /**
     * Fetched in the constructor; a non-null value selects the ad layout in onCreate and leads to
     * showNativeAd being called.
     */
    CMSAd mCMSAd = null;


    private LinearLayout llNativeItemRoot;
    private CMSAutoResizeTextView txtNativeAdTitle;
    private ImageView imgNativeAd;
    private CMSAutoResizeTextView txtNativeAdButtonTitle;
    private View nativeAd;
    private RelativeLayout rlMustViewHolder;
    private ProgressBar pgLoading;

    /**
     * Set to true when the ad views are filled and to false when the ad is removed.
     */
    boolean nativeShowed = false;

    Activity mActivity;
    Game game;

    /**
     * The correct flag picks the drawable name and headline, either "stikla" with "CORRECT!" or
     * "wrong" with "WRONG!". The ad is requested here, before onCreate, so the layout choice in
     * onCreate depends on it. The game supplies the time, score and coins that are shown.
     */
    public AnswerDialog(Activity activity, boolean correct,Game game) {
        super(activity);
        mActivity = activity;
        // The null test comes first, so a missing setting skips the ad instead of calling equals
        // on null.
        if (Constants.getInstance().getValue("nativeAnswerDialog") != null && Constants.getInstance().getValue("nativeAnswerDialog").equals("YES")) {
            mCMSAd = CMSMain.getNativeAdForActionID(mActivity,mActivity.getString(R.string.cms_native));
        }
        // Lets getOwnerActivity return this activity, which onCreate casts to the listener and
        // also uses for assets, sound and preferences.
        setOwnerActivity(mActivity);
        if (correct) {
            imgName = "stikla";
            text = "CORRECT!";
        } else {
            imgName = "wrong";
            text = "WRONG!";
        }
        this.game = game;

    }

    /**
     * dialog_coinsR is present in both layouts, so it is looked up after either setContentView
     * call.
     */
    private void findViews(){
        dialog_coinsR = (RelativeLayout) findViewById(R.id.dialog_coinsR);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // The cast fails when the owner activity does not implement the interface, and the
            // rethrow adds the context's name to the message.
            mListener = (NoticeDialogListener) getOwnerActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(getContext().toString()
                    + " must implement NoticeDialogListener");
        }
        // Must run before setContentView, because Android rejects window feature requests made
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // The ad view fields are bound only in this branch and stay null with the no-ad layout, so
        // showNativeAd is called only when mCMSAd is non-null.
        if (mCMSAd!=null) {
            setContentView(R.layout.dialog_answer);
            nativeAd = findViewById(R.id.nativeAd);
            llNativeItemRoot = (LinearLayout) findViewById(R.id.llNativeItemRoot);
            txtNativeAdTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdTitle);
            imgNativeAd = (ImageView) findViewById(R.id.imgNativeAd);
            rlMustViewHolder = (RelativeLayout) findViewById(R.id.rlMustViewHolder);
            txtNativeAdButtonTitle = (CMSAutoResizeTextView) findViewById(R.id.txtNativeAdButtonTitle);
            pgLoading = (ProgressBar)findViewById(R.id.pgLoading);
        }
        else {
            // retrieve the .xml defined layout into the view
            setContentView(R.layout.dialg_answer_nonative);
        }
        findViews();
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Resolves the drawable name chosen in the constructor at runtime; getIdentifier returns 0
        // when no drawable has that name.
        int resourceId = getContext().getResources().getIdentifier(imgName,
                "drawable", getContext().getPackageName());
        final TextView cText = (TextView) findViewById(R.id.correct_txt);
        cImg = (ImageView) findViewById(R.id.correct_img);
        coins = (ImageView) findViewById(R.id.coins);
        cImg.setImageResource(resourceId);
        cText.setText(text);

        Typeface mediumT = Typeface.createFromAsset(getOwnerActivity()
                .getAssets(), "fonts/Roboto-Medium.ttf");
        Typeface blackT = Typeface.createFromAsset(getOwnerActivity()
                .getAssets(), "fonts/Roboto-Black.ttf");

        TextView dialog_time_txt = (TextView) findViewById(R.id.dialog_time_txt);
        dialog_time_txt.setTypeface(mediumT);

        time = (TextView) findViewById(R.id.dialog_time);
        time.setText(game.getTimeSpent() + " sec");
        time.setTypeface(blackT);

        TextView dialog_score_txt = (TextView) findViewById(R.id.dialog_score_txt);
        dialog_score_txt.setTypeface(mediumT);

        score = (TextView) findViewById(R.id.dialog_score);
        score.setText("" + game.getNewScore());
        score.setTypeface(blackT);

        TextView dialog_coins_txt = (TextView) findViewById(R.id.dialog_coins_txt);
        dialog_coins_txt.setTypeface(mediumT);

        // This local TextView shadows the coins ImageView field, which was bound above from
        // R.id.coins and is the one setDrawable updates.
        TextView coins = (TextView) findViewById(R.id.dialog_coins);
        coins.setText(""+game.getNewCoins());
        coins.setTypeface(blackT);

        earnCoinsT = (TextView) findViewById(R.id.earnCoinsT);
        earnCoinsT.setTypeface(blackT);

        // Opens ShopActivity on top of the activity and leaves the dialog showing.
        earnCoinsT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity,ShopActivity.class));
            }
        });

        // The click sound is loaded once per onCreate, and its id is kept in click for the next
        // button.
        snd = new SoundManager(getOwnerActivity());
        click = snd.load(R.raw.click);
        snd.setVolume(100);
        btn = (ImageView) findViewById(R.id.next_btn);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onDialogClick();
                // Sound plays only when the "Sound" preferences store 1 under "on"; a missing key
                // reads as 0, so the default is silent.
                if (getOwnerActivity().getSharedPreferences("Sound", Context.MODE_PRIVATE).getInt(
                        "on", 0) == 1) {
                    snd.play(click);
                }
            }
        });
        // The ad is set up first, and the skin images are applied last.
        if (mCMSAd!=null)
            showNativeAd(mCMSAd);
        setDrawable();
    }

    /**
     * Each image is looked up by drawable name through MyApplication.getRes; the time, score and
     * coins rows share "plava_podloga". This relies on onCreate having bound time, score,
     * earnCoinsT, coins, btn and dialog_coinsR.
     */
    private void setDrawable() {
        findViewById(R.id.container).setBackgroundResource(MyApplication.getRes("popup_bg",mActivity));
        time.setBackgroundResource(MyApplication.getRes("plava_podloga", mActivity));
        dialog_coinsR.setBackgroundResource(MyApplication.getRes("plava_podloga", mActivity));
        score.setBackgroundResource(MyApplication.getRes("plava_podloga", mActivity));
        earnCoinsT.setBackgroundResource(MyApplication.getRes("earncoinsbtn", mActivity));
        coins.setImageResource(MyApplication.getRes("coins_odvojeni", mActivity));
        btn.setImageResource(MyApplication.getRes("next_btn", mActivity));
    }

    /**
     * Fills the ad block using colors stored in Constants as hex without a '#'; for example, a
     * stored "1A2B3C" becomes "#1A2B3C" before it reaches Color.parseColor. The call-to-action
     * background is a rectangle GradientDrawable that gets 5dp rounded corners when
     * nativeAnswerDialogCtaRadius is "YES", ignoring case, and a 3dp stroke when
     * nativeAnswerDialogCtaStroke is "YES".
     */
    private void showNativeAd(CMSAd ad) {
        if (ad != null) {
            nativeShowed = true;
            nativeAd.setVisibility(View.VISIBLE);
            nativeAd.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAnswerDialogBgdColor")));
            txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(ad.getName()));
            txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAnswerDialogTitleColor")));
            GradientDrawable shape =  new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            if (Constants.getInstance().getValue("nativeAnswerDialogCtaRadius").equalsIgnoreCase("YES")) {
                float radius = ImageHelper.convertDpToPixel(5f, mActivity);
                // Eight values, an x and a y radius for each of the four corners, all equal, so
                // every corner is rounded by 5dp.
                shape.setCornerRadii(new float[]{radius,radius,radius,radius,radius,radius,radius,radius});
            }
            shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAnswerDialogCtaBgdColor")));
            if (Constants.getInstance().getValue("nativeAnswerDialogCtaStroke").equalsIgnoreCase("YES")) {
                int stroke = (int) ImageHelper.convertDpToPixel(3f, mActivity);
                shape.setStroke(stroke,Color.parseColor("#" + Constants.getInstance().getValue("nativeAnswerDialogCtaStrokeColor")));
            }
            txtNativeAdButtonTitle.setText(ad.getCallToAction());
            txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeAnswerDialogCtaTextColor")));
            txtNativeAdButtonTitle.setBackgroundDrawable(shape);

            // The ad content stays hidden behind the spinner until the image arrives. On failure
            // the ad is removed; on cancel the spinner simply remains.
            llNativeItemRoot.setVisibility(View.INVISIBLE);
            pgLoading.setVisibility(View.VISIBLE);

            // The horizontal splash image loads asynchronously, and the listener below switches
            // between the spinner and the ad content.
            String link = ad.splashHorizontalLink();
            ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    pgLoading.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    removeNativeAd();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Guards the views before changing them, since this callback runs later, after
                    // the image has loaded.
                    if (pgLoading!=null && llNativeItemRoot!=null) {
                        pgLoading.setVisibility(View.INVISIBLE);
                        llNativeItemRoot.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

            // These three views are registered as the ad's interactive elements inside the
            // nativeAd container.
            List<View> mViews = new ArrayList<>();
            mViews.add(txtNativeAdTitle);
            mViews.add(txtNativeAdButtonTitle);
            mViews.add(imgNativeAd);
            ad.registerViewForInteraction(mActivity,nativeAd,mViews);
            View mustView = ad.mustIncludeView(mActivity);
            // Empties the holder before adding, so it holds at most the view returned for this ad.
            if (rlMustViewHolder!=null && rlMustViewHolder.getChildCount()>0) {
                rlMustViewHolder.removeAllViews();
            }
            if (mustView != null) {
                rlMustViewHolder.addView(mustView);
            }
            // Reports the ad id to the library as used right after binding, without waiting for
            // the image to load.
            CMSMain.nativeAdUsed(mActivity, ad.getAdID());
        } else {
            removeNativeAd();
        }
    }

    /**
     * Uses GONE so the ad block takes up no layout space.
     */
    private void removeNativeAd() {
        nativeShowed = false;
        nativeAd.setVisibility(View.GONE);
    }
}
