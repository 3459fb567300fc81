/*
 * Settings screen with a sound on/off toggle, an entry point to the instructions dialog and an
 * optional native ad that takes the logo's place. The sound setting lives in the "Sound"
 * preferences under key "on" (1 on, 0 off, default 1), and it is read again before each click
 * sound plays. The CMS base class delivers a native ad through nativeAvaiableForActionID, and
 * showNativeAd then styles it from Constants values. The ad body stays hidden until its image
 * loads. The activity closes itself when stopped, and its interstitial callbacks are forwarded to
 * LoadingManager before KPNMain starts.
 */
package com.synolix.mythology.quiz;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.customComponents.InstructionsDialog;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.ImageHelper;
import com.synolix.mythology.quiz.helpers.LoadingManager;
import com.synolix.mythology.quiz.helpers.NativeAdTitleFormat;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends CMSActivity {

	SharedPreferences.Editor editor;

	/**
	 * Created in onCreate; click holds the id returned by snd.load and is later passed to
	 * snd.play.
	 */
	SoundManager snd;
	int click;

    String id;

    ImageView closeI;
    private ImageView logoI;
    private RelativeLayout instructions;
    private RelativeLayout head;

    /**
     * Ad container, swapped with logoI: when one is VISIBLE the other is GONE.
     */
    private View nativeAd;
    private LinearLayout llNativeItemRoot;
    private ImageView imgNativeAd;
    private ProgressBar pgLoading;
    private CMSAutoResizeTextView txtNativeAdTitle;
    private CMSAutoResizeTextView txtNativeAdButtonTitle;

    /**
     * Receives the view the ad object requires to be included, if it supplies one.
     */
    private RelativeLayout rlMustViewHolder;

    Typeface typefaceCondensed;
    
	/**
	 * Has to run after setContentView, because setDrawable and showNativeAd dereference these
	 * fields without null checks.
	 */
	private void findViews() {
		
		instructions = (RelativeLayout)findViewById(R.id.instructions);
        head = (RelativeLayout)findViewById(R.id.head);
		logoI = (ImageView) findViewById(R.id.logoI);


        nativeAd = findViewById(R.id.nativeAd);
        llNativeItemRoot = findViewById(R.id.llNativeItemRoot);
        txtNativeAdTitle = findViewById(R.id.txtNativeAdTitle);
        imgNativeAd = findViewById(R.id.imgNativeAd);
        rlMustViewHolder = findViewById(R.id.rlMustViewHolder);
        txtNativeAdButtonTitle = findViewById(R.id.txtNativeAdButtonTitle);
        pgLoading = findViewById(R.id.pgLoading);

	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.activity_settings);

		findViews();

        // Assigned before setDrawable runs at the end of onCreate, which sets this view's image.
        closeI = (ImageView)findViewById(R.id.closeI);
        closeI.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

                finish();

			}
		});
        
        // Same view as the instructions field, looked up again to attach the click handler.
        RelativeLayout menuInstructions = (RelativeLayout) findViewById(R.id.instructions);
        menuInstructions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Play the selected sound
                SharedPreferences sharedPrefer = getApplicationContext().getSharedPreferences(
                        "Sound", MODE_PRIVATE);
                // A missing key reads as 1, so a fresh install plays sounds.
                int sound = sharedPrefer.getInt("on", 1);
                if (sound == 1) {
                    // snd is only assigned further down in onCreate, but this listener cannot fire
                    // until onCreate has returned, so snd is set by then.
                    snd.play(click);
                }

                InstructionsDialog dialog = new InstructionsDialog(SettingsActivity.this);
                dialog.show();
                // The full-screen layout is applied after show(), so it acts on the window show()
                // sets up.
                dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }
        });
		
		typefaceCondensed = Typeface.createFromAsset(getAssets(),
                "fonts/RobotoCondensed-Bold.ttf");

        TextView settings_txt = (TextView) findViewById(R.id.settings_txt);
		settings_txt.setTypeface(typefaceCondensed);

        TextView instructionsTitleT = (TextView) findViewById(R.id.instructionsTitleT);
        instructionsTitleT.setTypeface(typefaceCondensed);

		// Built on the application context, not the activity.
		snd = new SoundManager(getApplicationContext());

		click = snd.load(R.raw.click);
		snd.setVolume(100.0f);
		

		ImageView sound_btn = (ImageView) findViewById(R.id.sound_btn);

		SharedPreferences sharedPrefer = getSharedPreferences(
				"Sound", MODE_PRIVATE);
		// Add sound enabled button
		if (sharedPrefer.getInt("on", 1) == 1) {
			int resourceId = getResources().getIdentifier(
					"sound_on_btn", "drawable", getPackageName());
			sound_btn.setImageResource(resourceId);
			
		} else if (sharedPrefer.getInt("on", 1) == 0) {
			int resourceId = getResources().getIdentifier(
					"sound_off_btn", "drawable", getPackageName());
			sound_btn.setImageResource(resourceId);
		}

		// When clicked for sound
		sound_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				SharedPreferences sharedPrefer = getSharedPreferences(
						"Sound", MODE_PRIVATE);

				SharedPreferences.Editor editor = sharedPrefer.edit();
				// Any value other than 1 falls to the else branch and becomes 1, so an unexpected
				// value turns sound on.
				if (sharedPrefer.getInt("on", 1) == 1) {
					// sound is on: turn it off and save

					editor.putInt("on", 0);
					// commit writes synchronously, so the re-read below sees the new value.
					editor.commit();

					int resourceId = getResources().getIdentifier(
							"sound_off_btn", "drawable", getPackageName());
					sound_btn.setImageResource(resourceId);

				} else {
					// sound is off: turn it on and save

					editor.putInt("on", 1);
					editor.commit();

					int resourceId = getResources().getIdentifier(
							"sound_on_btn", "drawable", getPackageName());
					sound_btn.setImageResource(resourceId);

				}

				// Play the selected sound
				sharedPrefer = getSharedPreferences(
						"Sound", MODE_PRIVATE);
				int st = sharedPrefer.getInt("on", 1);
				if (st == 1) {
					snd.play(click);
				}
			}

		});

        // Runs last because it needs head, instructions and logoI from findViews and closeI from
        // above.
        setDrawable();

    }

    private  void setDrawable(){
        // Drawable ids are resolved by name through MyApplication.getRes.
        head.setBackgroundResource(MyApplication.getRes("popup_bg",this));
        instructions.setBackgroundResource(MyApplication.getRes("play_btn",this));
        closeI.setImageResource(MyApplication.getRes("closebtn",this));
        logoI.setImageResource(MyApplication.getRes("logo",this));
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void nativeAvaiableForActionID(String cmsActionId) {
        // The nativeShowed guard stops a later availability callback from replacing an ad already
        // on screen.
        if(cmsActionId.equalsIgnoreCase(getString(R.string.cms_native)) && !nativeShowed){
            showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
        }

    }

    /**
     * Set true once an ad is displayed and reset by removeNativeAd.
     */
    boolean nativeShowed = false;
    private void showNativeAd(CMSAd nativeAd1) {

        // A null ad leaves the screen exactly as it was.
        if(nativeAd1 != null){


            // The ad shows only when "nativeSettings" is exactly "YES"; anything else, null
            // included, restores the logo.
            if (Constants.getInstance().getValue("nativeSettings")!=null && Constants.getInstance().getValue("nativeSettings").equals("YES")){
                nativeShowed = true;
                nativeAd.setVisibility(View.VISIBLE);
                logoI.setVisibility(View.GONE);

                // Colors are stored without '#' and prefixed here; Color.parseColor throws
                // IllegalArgumentException for a malformed value.
                nativeAd.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSettingsBgdColor")));

                txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(nativeAd1.getName()));
                txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSettingsTitleColor")));

                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                if (Constants.getInstance().getValue("nativeSettingsCtaRadius").equalsIgnoreCase("YES")){
                    // 5dp radius on all corners: the array holds an x and y radius for each of the
                    // four corners, hence eight entries.
                    float rad = ImageHelper.convertDpToPixel(5, this);
                    shape.setCornerRadii(new float[]{rad,rad,rad,rad,rad,rad,rad,rad});
                }

                shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSettingsCtaBgdColor")));

                if (Constants.getInstance().getValue("nativeSettingsCtaStroke").equalsIgnoreCase("YES")){
                    // A 3dp stroke, cast to int, so fractional pixels are dropped.
                    int strokeWidth = (int)ImageHelper.convertDpToPixel(3, this);
                    int strokeColor = Color.parseColor("#" + Constants.getInstance().getValue("nativeSettingsCtaStrokeColor"));

                    shape.setStroke(strokeWidth,strokeColor);
                }

                txtNativeAdButtonTitle.setText(nativeAd1.getCallToAction());
                txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeSettingsCtaTextColor")));
                txtNativeAdButtonTitle.setBackgroundDrawable(shape);

                // The ad body stays hidden behind the spinner until the image arrives, so a
                // half-filled ad is never shown; a failed load removes the ad, and on a cancelled
                // load it stays hidden.
                llNativeItemRoot.setVisibility(View.INVISIBLE);
                pgLoading.setVisibility(View.VISIBLE);

                String imgLink = nativeAd1.splashHorizontalLink();

                // Universal Image Loader fills imgNativeAd asynchronously and reports progress
                // through this listener.
                ImageLoader.getInstance().displayImage(imgLink, imgNativeAd, new ImageLoadingListener() {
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

                        // Only the success path reveals the ad body; the spinner is swapped for
                        // the content.
                        if (pgLoading != null && llNativeItemRoot != null){
                            pgLoading.setVisibility(View.INVISIBLE);
                            llNativeItemRoot.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

                // These views, inside the nativeAd container, are passed to the ad for
                // registration.
                List<View> mViews = new ArrayList<View>();
                mViews.add(txtNativeAdTitle);
                mViews.add(txtNativeAdButtonTitle);
                mViews.add(imgNativeAd);

                nativeAd1.registerViewForInteraction(this, nativeAd, mViews);

                View mustView = nativeAd1.mustIncludeView(SettingsActivity.this);

                // Clears any earlier must-include view so that re-showing after a click does not
                // stack two of them.
                if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0){
                    rlMustViewHolder.removeAllViews();
                }

                if (mustView != null){
                    rlMustViewHolder.addView(mustView);
                }

                // Reports this ad's id to the CMS as used once the ad has been set up.
                CMSMain.nativeAdUsed(SettingsActivity.this, nativeAd1.getAdID());
            }else{
                removeNativeAd();
            }
        }


    }

    /**
     * Resetting nativeShowed lets a later availability callback show an ad again.
     */
    private void removeNativeAd() {

        nativeShowed = false;
        nativeAd.setVisibility(View.GONE);
        logoI.setVisibility(View.VISIBLE);


    }

    @Override
    public void nativeDidClick(String adId) {
        super.nativeDidClick(adId);

        // Fetches a new ad for the same action id and shows it right away; calling showNativeAd
        // directly skips the nativeShowed guard.
        showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String cmsActionId) {
        // The available and unavailable callbacks differ only in which LoadingManager method they
        // call; both then start KPNMain.
        LoadingManager.getInstance().startInterstitialAvaiableForActionID();

        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String cmsActionId) {
        LoadingManager.getInstance().startInterstitialUnavaiableForActionID();

        KPNMain.INSTANCE.start(this);
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();

        // The flag passed is true only when "showLoadingAfterCMSRestart" equals "YES", ignoring
        // case.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_appStart),
                Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Leaving the screen by any route, such as Home, closes it. The isFinishing check skips a
        // second finish when closeI already called it.
        if(!isFinishing()){
            finish();
        }

    }
}
