/*
 * Feeds a RecyclerView leaderboard from one mixed list that holds friend scores, ad placeholders
 * and empty markers. getItemViewType picks a row kind from each entry's runtime class,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder hands the position to that
 * holder's setData. Friend rows load a profile picture and clip it to a mask bitmap. Ad rows fetch
 * a native ad, style it from Constants values, and turn themselves into an EmptyItem when no ad or
 * no image arrives. The list passed in is kept by reference, so those delayed replacements also
 * change the caller's list.
 */
package com.synolix.mythology.quiz.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synolix.mythology.quiz.MyApplication;
import com.synolix.mythology.quiz.R;
import com.synolix.mythology.quiz.customComponents.AutoResizeTextView;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.ImageHelper;
import com.synolix.mythology.quiz.helpers.NativeAdTitleFormat;
import com.synolix.mythology.quiz.models.FriendScore;
import com.kovacnicaCmsLibrary.CMSMain;
import com.kovacnicaCmsLibrary.customComponents.CMSAutoResizeTextView;
import com.kovacnicaCmsLibrary.models.ads.CMSAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class FriendsScoreAdapter extends RecyclerView.Adapter<FriendsScoreAdapter.UniversalHolder> {

	
	/**
	 * Only the class of this marker matters: an entry of this type reserves a slot for a native ad
	 * row.
	 */
	public static class NativeAdItem {}
	/**
	 * Written into the list to blank out a row; it is bound to a bare RelativeLayout with no
	 * content.
	 */
	public static class EmptyItem {}
	/**
	 * View type codes shared by getItemViewType and onCreateViewHolder; anything other than ITEM
	 * or AD gets the empty holder.
	 */
	private final int ITEM = 0;
	private final int AD = 1;
	private final int EMPTY = 2;
	private ArrayList<Object> data = null;
	/**
	 * Profile pictures only: RGB_565, subsampled, cached on disk but not in memory; ad images use
	 * the loader's defaults.
	 */
	private DisplayImageOptions options;
	private Activity mActivity;
    private Paint paint;
    /**
     * Full display width by half that height, for example 1080 px wide gives 1080 x 540; stays
     * null when the width is 0, and ad rows then keep the layout params they were inflated with.
     */
    private FrameLayout.LayoutParams nativeParams;

    
	public FriendsScoreAdapter(Activity mActivity, ArrayList<Object> data) {
		super();
		options = new DisplayImageOptions.Builder()
	    .bitmapConfig(Bitmap.Config.RGB_565)
	    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	    .cacheOnDisk(true)
	    .cacheInMemory(false)
	    .build();
		this.mActivity = mActivity;
		this.data = data;
		
		paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(true);
		paint.setDither(false);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		//get screen dimensions
		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int displayWidth = metrics.widthPixels;
		if (displayWidth > 0) {
			nativeParams = new FrameLayout.LayoutParams(displayWidth, (int)(displayWidth*0.5));
		}
	}

	@Override
	public int getItemCount() {
		// Counts every entry, ad and empty markers included, not only friend scores.
		return data.size();
	}

    @Override
    public UniversalHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        // EMPTY falls through to a plain RelativeLayout in a base UniversalHolder, whose setData
        // does nothing, so the row draws blank.
        return viewType == ITEM ? new ViewHolder(inflater.inflate(R.layout.leaderboard_item, parent, false))
                : (viewType == AD ? new NativeHolder(inflater.inflate(R.layout.item_native, parent, false)) : new UniversalHolder(new RelativeLayout(mActivity)));
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is neither marker, so it is typed ITEM; ViewHolder.setData then casts it to
        // null and skips binding.
        return (data.get(position) instanceof NativeAdItem) ? AD
                : ((data.get(position) instanceof EmptyItem) ? EMPTY : ITEM);
    }

    @Override
    public long getItemId(int position) {
        // IDs follow the position, so an entry's ID changes whenever entries shift.
        return position;
    }

    @Override
    public void onBindViewHolder(UniversalHolder holder, int position) {
        // The position is passed on so an ad holder can later replace its own entry.
        holder.setData(position);
    }

    public class UniversalHolder extends RecyclerView.ViewHolder {

        public UniversalHolder(View itemView) {
            super(itemView);
        }

        public void setData(int position) {
        }

    }

    /**
     * Posting with a 50 ms delay moves the change out of the current bind pass, since
     * NativeHolder.setData calls this while binding and RecyclerView rejects change notifications
     * during layout.
     */
    private void setEmptyItemAtPosition(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The list may have shrunk during the delay; an out-of-range position is dropped
                // instead of throwing.
                if (position < FriendsScoreAdapter.this.data.size()) {
                    FriendsScoreAdapter.this.data.set(position, new EmptyItem());
                    // The row is rebound as EMPTY, so RecyclerView gives it the empty holder.
                    notifyItemChanged(position);
                }
            }
        }, 50);
    }

    public class ViewHolder extends UniversalHolder {
		private RelativeLayout rankTxtContainer, container;
		private ImageView profilePicImg;
		private AutoResizeTextView nameTxt, scoreTxt;
		private TextView rankTxt;
		
		
		private void findViews(View v){
			 rankTxtContainer = (RelativeLayout) v.findViewById(R.id.rankTxtContainer);
			 container = (RelativeLayout) v.findViewById(R.id.container);
			 profilePicImg = (ImageView) v.findViewById(R.id.profilePicImg);
			 nameTxt = (AutoResizeTextView) v.findViewById(R.id.nameTxt);
			 scoreTxt = (AutoResizeTextView) v.findViewById(R.id.scoreTxt);
			 rankTxt = (TextView) v.findViewById(R.id.rankTxt);
		}
	
		/**
		 * Skins and the typeface are set once per holder, not on each bind; skin resources are
		 * looked up by name through MyApplication.getRes.
		 */
		public ViewHolder(View view) {
			super(view);
			//get components
			findViews(view);
			
			//set background image
			container.setBackgroundResource(MyApplication.getRes("play_btn", mActivity));
			profilePicImg.setImageResource(MyApplication.getRes("profilepic_mask", mActivity));
			rankTxtContainer.setBackgroundResource(MyApplication.getRes("leaderboard_rank", mActivity)); 
			
			//set text typeface
			Typeface typefaceCondensed = Typeface.createFromAsset(mActivity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
			nameTxt.setTypeface(typefaceCondensed);
			scoreTxt.setTypeface(typefaceCondensed);
			rankTxt.setTypeface(typefaceCondensed);
		}

        @Override
        public void setData(int position) {
            // ITEM rows are assumed to hold FriendScore; any other class here would throw
            // ClassCastException.
            FriendScore friendScore = (FriendScore) data.get(position);
            //set data
            if (friendScore != null) {
                // A missing name shows as blank text rather than "null".
                nameTxt.setText(friendScore.name != null ? friendScore.name : "");
                scoreTxt.setText(String.valueOf(friendScore.score));
                rankTxt.setText(String.valueOf(friendScore.rank));

                // Start and failure both clear the picture, so a recycled row never keeps the
                // previous friend's face while loading.
                ImageLoader.getInstance().displayImage(friendScore.imgUri, this.profilePicImg, options, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ViewHolder.this.profilePicImg.setImageResource(android.R.color.transparent);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        ViewHolder.this.profilePicImg.setImageResource(android.R.color.transparent);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        //merging image

                        //mask
                        Bitmap mask = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.profilepic_mask);

                        //output bitmap
                        Bitmap outputBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                        Canvas canvas = new Canvas(outputBitmap);
                        Paint maskPaint = new Paint();
                        maskPaint.setAntiAlias(true);
                        maskPaint.setFilterBitmap(true);
                        maskPaint.setDither(false);
                        Matrix matrix = new Matrix();

                        //draw mask
                        canvas.drawBitmap(mask, matrix, maskPaint);

                        //draw image
                        Matrix transform = new Matrix();
                        // Each axis is scaled on its own to fill the mask, so aspect ratio is not
                        // kept: a 200 x 100 image on a 100 x 100 mask gives 0.5 by 1.0.
                        transform.postScale(
                                (float) mask.getWidth() / loadedImage.getWidth(),
                                (float) mask.getHeight() / loadedImage.getHeight());
                        // SRC_IN keeps image pixels only where the mask is opaque, weighted by the
                        // mask's alpha, which cuts the picture to the mask's shape.
                        Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
                        maskPaint.setXfermode(xfermode);
                        canvas.drawBitmap(loadedImage, transform, maskPaint);

                        //set output bitmap
                        ViewHolder.this.profilePicImg.setImageBitmap(outputBitmap);

                        //recycle bitmaps
                        if (loadedImage != null) loadedImage.recycle();
                        if (mask != null) mask.recycle();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        }
	}

	class NativeHolder extends UniversalHolder {

			private RelativeLayout rlNativeItemRootTest;
			private LinearLayout llNativeItemRoot;
			private CMSAutoResizeTextView txtNativeAdTitle;
			private ImageView imgNativeAd;
			private RelativeLayout rlMustViewHolder;
			private CMSAutoResizeTextView txtNativeAdButtonTitle;
			private ProgressBar pgLoading;

			public NativeHolder(View itemView) {
				super(itemView);
				rlNativeItemRootTest = (RelativeLayout) itemView.findViewById(R.id.rlNativeItemRootTest);
				llNativeItemRoot = (LinearLayout) itemView.findViewById(R.id.llNativeItemRoot);
				txtNativeAdTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdTitle);
				imgNativeAd = (ImageView) itemView.findViewById(R.id.imgNativeAd);
				rlMustViewHolder = (RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder);
				txtNativeAdButtonTitle = (CMSAutoResizeTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle);
				pgLoading = (ProgressBar) itemView.findViewById(R.id.pgLoading);
				//apply dimension parameters
				if (nativeParams != null) itemView.setLayoutParams(nativeParams);
			}

			@Override
			public void setData(final int position) {
				// A fresh ad is requested on each bind; null means none is available.
				CMSAd ad = CMSMain.getNativeAdForActionID(mActivity, mActivity.getString(R.string.cms_native));
				if (ad != null) {
					// Constants values are hex colour strings without the leading '#'; a malformed
					// value makes Color.parseColor throw IllegalArgumentException.
					rlNativeItemRootTest.setBackgroundColor(Color.parseColor("#"+ Constants.getInstance().getValue("nativeFriendsScoreBgdColor")));
					//set title and changeable colors
					txtNativeAdTitle.setText(NativeAdTitleFormat.formatTitleText(ad.getName()));
					txtNativeAdTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeFriendsScoreTitleColor")));

					//set cta background
					GradientDrawable shape = new GradientDrawable();
					shape.setShape(GradientDrawable.RECTANGLE);
					// "YES" in any letter case gives 5 dp corners; any other value leaves square
					// corners. The array holds an x and a y radius for each of the four corners.
					if (Constants.getInstance().getValue("nativeFriendsScoreCtaRadius").equalsIgnoreCase("YES")) {
						float radii = ImageHelper.convertDpToPixel(5, mActivity);
						shape.setCornerRadii(new float[]{radii, radii, radii, radii, radii, radii, radii, radii});
					}
					shape.setColor(Color.parseColor("#" + Constants.getInstance().getValue("nativeFriendsScoreCtaBgdColor")));
					//set cta stroke
					if (Constants.getInstance().getValue("nativeFriendsScoreCtaStroke").equalsIgnoreCase("YES")) {
						// The stroke is 3 dp rounded down to whole pixels, drawn only when the
						// flag reads "YES".
						int stroke = (int)ImageHelper.convertDpToPixel(3, mActivity);
						shape.setStroke(stroke, Color.parseColor("#"+Constants.getInstance().getValue("nativeFriendsScoreCtaStrokeColor")));
					}
					//set cta title and colors
					txtNativeAdButtonTitle.setText(ad.getCallToAction());
					txtNativeAdButtonTitle.setTextColor(Color.parseColor("#"+Constants.getInstance().getValue("nativeFriendsScoreCtaTextColor")));
					txtNativeAdButtonTitle.setBackgroundDrawable(shape);

					// Ad content stays hidden, with the spinner showing, until the ad image
					// finishes loading. On failure the row turns empty; on cancel it stays hidden.
					llNativeItemRoot.setVisibility(View.INVISIBLE);
					pgLoading.setVisibility(View.VISIBLE);

					//display image
					String link = ad.splashHorizontalLink();
					// No options are passed here, so the ad image uses the loader's default
					// display options.
					ImageLoader.getInstance().displayImage(link, imgNativeAd, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {
							pgLoading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String s, View view, FailReason failReason) {
							// A failed ad image blanks the row through the delayed replacement.
							setEmptyItemAtPosition(position);
						}

						@Override
						public void onLoadingComplete(String s, View view, Bitmap bitmap) {
							// Only the spinner is swapped for the ad content here; the image
							// itself is already set by the loader.
							if (pgLoading != null && llNativeItemRoot != null) {
								pgLoading.setVisibility(View.INVISIBLE);
								llNativeItemRoot.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
					List<View> mViews = new ArrayList<>();
					mViews.add(txtNativeAdTitle);
					mViews.add(txtNativeAdButtonTitle);
					mViews.add(imgNativeAd);
					// Taps on the title, the call-to-action and the image, within the root layout,
					// are routed to the ad.
					ad.registerViewForInteraction(mActivity, rlNativeItemRootTest, mViews);
					View mustView = ad.mustIncludeView(mActivity);
					// Recycled holders may still hold a previous ad's required view, so it is
					// cleared before the new one is added.
					if (rlMustViewHolder != null && rlMustViewHolder.getChildCount() > 0) rlMustViewHolder.removeAllViews();
					if (mustView != null) rlMustViewHolder.addView(mustView);
					// The ad is reported as used on every bind that shows it.
					CMSMain.nativeAdUsed(mActivity, ad.getAdID());
				} else {
					// With no ad available, the placeholder is replaced by an empty row.
					setEmptyItemAtPosition(position);
				}
			}
	}
}
