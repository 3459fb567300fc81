package com.synolix.mythology.quiz;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * onCreate here runs before any activity, so the image loader is ready for every screen.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens' native ads and the friends' pictures load through the image loader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The id of the drawable with that name, or 0 when there is none. */
    public static int getRes(String name, Context context) {
        // Looked up by name at run time, so a renamed drawable gives 0, not a build error;
        // setBackgroundResource(0) leaves the view with no background.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
