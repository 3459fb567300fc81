package com.kovacnicaCmsLibrary.models.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSActivity;

import java.util.List;

/**
 * Stand-in for the ad/CMS library's native ad: the ad's id, texts and image link as its maker
 * (a test, here) gave them. A click on a registered view is reported to a CMS screen.
 */
public class CMSAd {

    private final String adID;
    private final String name;
    private final String callToAction;
    private final String imageLink;

    public CMSAd(String adID, String name, String callToAction, String imageLink) {
        this.adID = adID;
        this.name = name;
        this.callToAction = callToAction;
        this.imageLink = imageLink;
    }

    public String getAdID() {
        return adID;
    }

    public String getName() {
        return name;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String splashHorizontalLink() {
        return imageLink;
    }

    public void registerViewForInteraction(final Activity activity, View container, List<View> views) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof CMSActivity) {
                        ((CMSActivity) activity).nativeDidClick(adID);
                    }
                }
            });
        }
    }

    public View mustIncludeView(Activity activity) {
        return label(activity);
    }

    /** The small "Ad" mark that every ad view carries. */
    public static TextView label(Context context) {
        TextView label = new TextView(context);
        label.setText("Ad");
        return label;
    }
}
