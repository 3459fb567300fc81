/*
 * Shop screen where the player earns coins by watching rewarded videos or by opening the game's
 * Facebook page, and where CMS banner and native ads are shown. onCreate binds the views, fonts,
 * click sound and listeners, then applies themed drawables. Coin balances live in
 * SharedPreferences: "ActivePlayer" holds the current userID and the "liked" flag, and the balance
 * sits in a file named by that userID, or in "Guest" for the like reward when no userID is stored.
 * The CMS library calls back into the overridden methods to deliver banners, native ads, video
 * rewards and interstitial events.
 */
package com.synolix.mythology.quiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.ImageHelper;
import com.synolix.mythology.quiz.helpers.LoadingManager;
import com.synolix.mythology.quiz.helpers.NativeAdTitleFormat;
import com.synolix.mythology.quiz.helpers.SoundManager;
import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.kpn.KPNMain;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ShopActivity extends CMSFragmentActivity {

	/**
	 * Container that receives the CMS banner in bannerAvaiableForActionID.
	 */
	public RelativeLayout adView;
	RelativeLayout like_page;
	RelativeLayout invite_friends;
	Typeface typefaceCondensed;
	SoundManager snd;
	int click;
	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;
	String requestID;
	Set<String> friendsIdShared;
	String toElement;
	/**
	 * Guard shared by the like and invite listeners, set on entry to a click and cleared when the
	 * handler returns.
	 */
	boolean clicked = false;
	RelativeLayout shop_adColony;
	RelativeLayout shop_adColonyNEW;
	RelativeLayout shop_vungle;
	private RelativeLayout root;
	private ImageView imageView0NEW;
	private ImageView invitefriend;
	private ImageView imageView0;
	private ImageView imageView1;
	private ImageView imageView5;
	
	private View nativeAd;
	private LinearLayout llNativeItemRoot;
	private CMSAutoResizeTextView txtNativeAdTitle;
	private ImageView imgNativeAd;
	private RelativeLayout rlMustViewHolder;
	private CMSAutoResizeTextView txtNativeAdButtonTitle;
	private ProgressBar pgLoading;
	/**
	 * True while a native ad is on screen, so that later availability callbacks do not replace it;
	 * removeNativeAd clears it.
	 */
	boolean nativeShowed = false;

	/**
	 * Must run right after setContentView, because setDrawable and showNativeAd use these fields
	 * without null checks.
	 */
	private void findViews() {
		root = (RelativeLayout) findViewById(R.id.root);
		imageView0NEW = (ImageView) findViewById(R.id.imageView0NEW);
		invitefriend = (ImageView) findViewById(R.id.invitefriend);
		imageView0 = (ImageView) findViewById(R.id.imageView0);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView5 = (ImageView) findViewById(R.id.imageView5);
		nativeAd = findViewById(R.id.nativeAd);
		llNativeItemRoot = (LinearLayout)findViewById(R.id.llNativeItemRoot);
		txtNativeAdTitle = (CMSAutoResizeTextView)findViewById(R.id.txtNativeAdTitle);
		imgNativeAd = (ImageView)findViewById(R.id.imgNativeAd);
		rlMustViewHolder = (RelativeLayout)findViewById(R.id.rlMustViewHolder);
		txtNativeAdButtonTitle = (CMSAutoResizeTextView)findViewById(R.id.txtNativeAdButtonTitle);
		pgLoading = (ProgressBar)findViewById(R.id.pgLoading);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		
		findViews();

		adView = (RelativeLayout) findViewById(R.id.adView);
		// Load custom font
		typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");

		// Watch video
		// Title
		TextView shop_adColony_title = (TextView) findViewById(R.id.shop_adColony_title);
		shop_adColony_title.setTypeface(typefaceCondensed);
		// Coins
		TextView shop_adColony_coins = (TextView) findViewById(R.id.shop_adColony_coins);
		shop_adColony_coins.setTypeface(typefaceCondensed);

		// vungle
		// Coins
		TextView shop_vungle_coins = (TextView) findViewById(R.id.shop_vungle_coins);
		shop_vungle_coins.setTypeface(typefaceCondensed);
		// Title
		TextView shop_vungle_title = (TextView) findViewById(R.id.shop_vungle_title);
		shop_vungle_title.setTypeface(typefaceCondensed);

		// Like on facebook
		// Title
		TextView like_page_txt = (TextView) findViewById(R.id.shop_like_page_txt);
		like_page_txt.setTypeface(typefaceCondensed);
		// Invite title
		TextView invate_txt = (TextView) findViewById(R.id.shop_invate_txt);
		invate_txt.setTypeface(typefaceCondensed);

		like_page = (RelativeLayout) findViewById(R.id.shop_like);
		invate_txt.setTypeface(typefaceCondensed);

		TextView like_page_coins = (TextView) findViewById(R.id.shop_like_coins);
		like_page_coins.setTypeface(typefaceCondensed);

		TextView invate_page_coins = (TextView) findViewById(R.id.shop_invate_page_coins);
		invate_page_coins.setTypeface(typefaceCondensed);
		
		// Watch video
		// Title
		TextView shopAdColonyTitleNEW = (TextView) findViewById(R.id.shop_adColony_titleNEW);
		shopAdColonyTitleNEW.setTypeface(typefaceCondensed);
		// Coins
		TextView shopAdColonyCoinsNEW = (TextView) findViewById(R.id.shop_adColony_coinsNEW);
		shopAdColonyCoinsNEW.setTypeface(typefaceCondensed);
		
		// Load sound
		snd = new SoundManager(getApplicationContext());
		// The returned sound ID is kept in click and passed to snd.play by the like and invite
		// listeners.
		click = snd.load(R.raw.click);
		snd.setVolume(100);

		// Watch Video listener
		shop_adColonyNEW = (RelativeLayout) findViewById(R.id.shop_adColonyNEW);
		shop_adColonyNEW.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// This button uses the cms_watchvideoTwo action ID, while the other two video
				// buttons share cms_watchvideo. A false return means no video could be shown, so a
				// toast tells the player; the reward itself arrives later through
				// videoRewardedForActionID.
				if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,getString(R.string.cms_watchvideoTwo)))
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
			}
		});
		
		// Watch Video listener
		shop_adColony = (RelativeLayout) findViewById(R.id.shop_adColony);
		shop_adColony.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,getString(R.string.cms_watchvideo)))
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
			}
		});

		// Watch video listener
		shop_vungle = (RelativeLayout) findViewById(R.id.shop_vungle);
		shop_vungle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!CMSMain.showVideoRewardlForActionID(ShopActivity.this,getString(R.string.cms_watchvideo)))
					Toast.makeText(ShopActivity.this, getString(R.string.noVideo), Toast.LENGTH_SHORT).show();
			}
		});

		// On like listener
		sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
		// A page that was already liked is hidden at startup, so the like reward can be claimed
		// only once per install's preferences.
		if (sharedPref.getBoolean("liked", false) == true)
			like_page.setVisibility(View.GONE);
		like_page.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!clicked) {
					clicked = true;
					if (getApplicationContext()
							.getSharedPreferences("Sound", MODE_PRIVATE)
							.getInt("on", 1) == 1) {
						// The click sound plays only when the "Sound" preferences hold 1 under
						// "on"; a missing value counts as 1, so sound is on by default.
						snd.play(click);
					}

					String urlFb = "fb://page/" + getString(R.string.our_facebook_page);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(urlFb));
					List<ResolveInfo> list = getPackageManager()
							.queryIntentActivities(intent,
									PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0) {
						String urlBrowser = "https://www.facebook.com/"
								+ getString(R.string.faceChannel);
						intent.setData(Uri.parse(urlBrowser));
					}
					startActivity(intent);

					like_page.setVisibility(View.GONE);

					sharedPref = getSharedPreferences("ActivePlayer",
							MODE_PRIVATE);
					// The reward is granted only on the first like; the flag is committed before
					// the coins are added.
					if (sharedPref.getBoolean("liked", false) == false) {
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putBoolean("liked", true);
						editor.commit();
						sharedPref = getSharedPreferences("ActivePlayer",
								MODE_PRIVATE);
						String prefName = sharedPref
								.getString("userID", null);
						// With no userID stored, the reward goes to the "Guest" balance and that
						// profile's highScore is reset to 0. For example, 120 coins plus a
						// like_page_coins of "50" gives 170.
						if (prefName == null) {
							sharedPref = getSharedPreferences("Guest",
									MODE_PRIVATE);
							editor = sharedPref.edit();
							int coins = Integer
									.parseInt(getString(R.string.like_page_coins))
									+ sharedPref.getInt("coins", 0);
							editor.putInt("coins", coins);
							editor.putInt("highScore", 0);
							editor.commit();
						} else {
							// Otherwise like_page_coins is added to the balance in the player's own
							// preferences, e.g. 0 + 50 = 50.
							sharedPref = getSharedPreferences(prefName,
									MODE_PRIVATE);
							editor = sharedPref.edit();
							int coins = Integer
									.parseInt(getString(R.string.like_page_coins))
									+ sharedPref.getInt("coins", 0);
							editor.putInt("coins", coins);
							editor.commit();
						}
					}
				}
				clicked = false;
			}
		});

		// On invite listener

		invite_friends = (RelativeLayout) findViewById(R.id.shop_invite);
		// The invite row is hidden when the screen is created, so its listener only runs if other
		// code makes the row visible again.
		invite_friends.setVisibility(View.GONE);
		invite_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!clicked) {
					clicked = true;
					if (getApplicationContext()
							.getSharedPreferences("Sound", MODE_PRIVATE)
							.getInt("on", 1) == 1) {
						snd.play(click);
					}
					sharedPref = getSharedPreferences("ActivePlayer",
							MODE_PRIVATE);
					String userID = sharedPref.getString("userID", null);
					// Guests get an alert that points them to Settings; any other userID goes to
					// sendRequestDialog.
					if (userID.equals("Guest")) {
						displayAlert();
					} else {
						sendRequestDialog();
					}
				}
				clicked = false;
			}
		});
		
		// Must come after every button field above is assigned, since setDrawable sets backgrounds
		// on them.
		setDrawable();
	}

	private void setDrawable() {
		// Each background and icon uses the resource ID that MyApplication.getRes returns for a
		// plain name such as "bg" or "btn".
		root.setBackgroundResource(MyApplication.getRes("bg", this));
		shop_adColonyNEW.setBackgroundResource(MyApplication.getRes("btn", this));
		shop_adColony.setBackgroundResource(MyApplication.getRes("btn", this));
		shop_vungle.setBackgroundResource(MyApplication.getRes("btn", this));
		like_page.setBackgroundResource(MyApplication.getRes("btn", this));
		invite_friends.setBackgroundResource(MyApplication.getRes("btn", this));
		imageView0NEW.setImageResource(MyApplication.getRes("icon_watchvideo", this));
		imageView0.setImageResource(MyApplication.getRes("icon_watchvideo", this));
		imageView1.setImageResource(MyApplication.getRes("icon_visit", this));
		imageView5.setImageResource(MyApplication.getRes("icon_watchvideo", this));
		invitefriend.setImageResource(MyApplication.getRes("icon_invitefriend", this));
	}

	/**
	 * Shows a cancelable dialog whose OK button opens SettingsActivity.
	 */
	public void displayAlert() {
		new AlertDialog.Builder(this)
				.setMessage("This option is available only for Facebook players")
				.setTitle("You are guest")
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Intent intent = new Intent(
										getApplicationContext(),
										SettingsActivity.class);
								startActivity(intent);
							}
						}).show();
	}

	// Not used now
	private void sendRequestDialog() {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void bannerAvaiableForActionID(String actionId) {
		// Always asks for the cms_banner action, whatever actionId was passed. A null result
		// leaves adView unchanged; otherwise any earlier banner is removed before the new one is
		// added.
		ViewGroup banner = CMSMain.bannerViewForActionID(ShopActivity.this, getString(R.string.cms_banner));
		
		if(banner != null) {
			adView.removeAllViews();
			adView.setVisibility(View.VISIBLE);
			adView.addView(banner);
		}
	}
	@Override
	public void videoRewardedForActionID(String actionId) {
		// The reward callback may arrive off the main thread, so the preference update and toast
		// are posted with runOnUiThread.
		super.videoRewardedForActionID(actionId);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The watch_video amount is added to the balance stored under the active userID.
				// For example, a balance of 30 and a watch_video of "20" gives 50, and the toast
				// shows the dialog text, two spaces, then 20.
				String prefName = getSharedPreferences("ActivePlayer",
								MODE_PRIVATE).getString("userID", null);
				SharedPreferences sharedPref = getSharedPreferences(
						prefName, MODE_PRIVATE);
				editor = sharedPref.edit();
				int coins = sharedPref.getInt("coins", 0)
						+ Integer.parseInt(getString(R.string.watch_video));
				editor.putInt("coins", coins);
				editor.commit();
				Toast.makeText(
						ShopActivity.this,
						getString(R.string.dialog_coins_txt) +"  "+ String.valueOf(Integer.parseInt(getString(R.string.watch_video))), Toast.LENGTH_LONG).show();
				
			}
		});
	}
	
	@Override
	public void nativeAvaiableForActionID(String actionId) {
		// Only the cms_native action is handled, and only while no native ad is showing.
		if (actionId.equalsIgnoreCase(getString(R.string.cms_native)) && !nativeShowed) 
			showNativeAd(CMSMain.getNativeAdForActionID(this, getString(R.string.cms_native)));
	}
	
	private void showNativeAd(final CMSAd ad) {
		if (ad != null) {	
			// Native ads are shown only when the "nativeShop" constant is exactly "YES"; any other
			// value, or a missing one, hides the ad container instead.
			if (Constants.getInstance().getValue("nativeShop") != null && Constants.getInstance().getValue("nativeShop").equals("YES")) {
				nativeShowed = true;
				nativeAd.setVisibility(View.VISIBLE);

				// Colour constants are stored as hex digits without the '#', which is added here
				// before parsing.
				nativeAd.setBackgroundColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeShopBgdColor")));
				txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(ad.getName()));
				txtNativeAdTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeShopTitleColor")));

				GradientDrawable shape =  new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				if (Constants.getInstance().getValue("nativeShopCtaRadius").equalsIgnoreCase("YES")) {
					float radii = ImageHelper.convertDpToPixel(5,this);
					// GradientDrawable takes eight values, an x and y radius for each of the four
					// corners, so one 5dp value rounds every corner evenly.
					shape.setCornerRadii(new float[]{radii,radii,radii,radii,radii,radii,radii,radii});
				}
				shape.setColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeShopCtaBgdColor")));

				if (Constants.getInstance().getValue("nativeShopCtaStroke").equalsIgnoreCase("YES")) {
					// The 3dp stroke is converted to pixels and cut to an int, because setStroke
					// takes a width in whole pixels.
					int stroke = (int)ImageHelper.convertDpToPixel(3,this);
					shape.setStroke(stroke, Color.parseColor("#" + Constants.getInstance().getValue("nativeShopCtaStrokeColor")));
				}

				txtNativeAdButtonTitle.setText(ad.getCallToAction());
				txtNativeAdButtonTitle.setTextColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeShopCtaTextColor")));
				txtNativeAdButtonTitle.setBackgroundDrawable(shape);
				// The ad body stays invisible, still taking up layout space, with a spinner shown
				// until the image loads. On failure the ad is removed; on cancel it stays hidden.
				llNativeItemRoot.setVisibility(View.INVISIBLE);
				pgLoading.setVisibility(View.VISIBLE);
				
				final String link = ad.splashHorizontalLink();
				// The image loader calls back on load events. Completion shows the ad body and
				// hides the spinner; failure removes the whole ad.
				ImageLoader.getInstance().displayImage(
					    link,
					    imgNativeAd,
					    new ImageLoadingListener() { 
					        @Override 
					        public void onLoadingStarted(String imageUri, View view) { 
					            pgLoading.setVisibility(View.VISIBLE);
					        }
					        @Override 
					        public void onLoadingFailed(String imageUri, View view, FailReason failReason) { removeNativeAd(); } 
					        @Override 
					        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
					        	if (pgLoading != null && llNativeItemRoot != null) {
					        		pgLoading.setVisibility(View.INVISIBLE);
					        		llNativeItemRoot.setVisibility(View.VISIBLE);
					        	}
					        } 
					        @Override 
					        public void onLoadingCancelled(String imageUri, View view) { } 
					    }
				);

				// Only the title, the call-to-action and the image are registered as clickable
				// parts of the ad.
				List<View> mViews = new ArrayList<View>();
				mViews.add(txtNativeAdTitle);
				mViews.add(txtNativeAdButtonTitle);
				mViews.add(imgNativeAd);
				ad.registerViewForInteraction(this, nativeAd, mViews);

				// The ad may supply a view that has to be shown with it; the holder is cleared
				// first, so views from an earlier ad do not pile up.
				View mustView = ad.mustIncludeView(this);
				if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0)
					rlMustViewHolder.removeAllViews();

				if (mustView != null)
					rlMustViewHolder.addView(mustView);

				// Tells the CMS that this ad's ID has been displayed.
				CMSMain.nativeAdUsed(this, ad.getAdID());
			}
			else
				removeNativeAd();
		}
	}
	
	/**
	 * Clearing nativeShowed lets the next nativeAvaiableForActionID callback show a new ad.
	 */
	private void removeNativeAd() {
		nativeShowed = false;
		nativeAd.setVisibility(View.GONE);
	}

	@Override
	public void nativeDidClick(final String adId)
	{
		super.nativeDidClick(adId);
		
		// After a click, a fresh native ad is fetched and shown right away, without the
		// nativeShowed check used for availability callbacks.
		showNativeAd(CMSMain.getNativeAdForActionID(ShopActivity.this, getString(R.string.cms_native)));
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionId) {
		// Both interstitial outcomes notify LoadingManager of the result and then start KPNMain
		// with this activity.
		LoadingManager.getInstance().startInterstitialAvaiableForActionID();
		KPNMain.INSTANCE.start(this);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionId) {
		LoadingManager.getInstance().startInterstitialUnavaiableForActionID();
		KPNMain.INSTANCE.start(this);
	}
	
	@Override
	public void cmsStarted(){
		super.cmsStarted();
		
		// The third argument is true only when the "showLoadingAfterCMSRestart" constant equals
		// "YES", ignoring case.
		LoadingManager
		.getInstance()
		.cmsStarted(ShopActivity.this, getString(R.string.cms_appStart), Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// When the activity is only stopped rather than finishing, the native ad is removed if the
		// CMS asks for it, so a new one can be shown on return.
		if (!isFinishing() && CMSMain.shouldRemoveNativeAd())
			removeNativeAd();
	}
}
