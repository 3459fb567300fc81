package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kovacnicaCmsLibrary.models.ads.CMSAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the ad/CMS library's service, which is not served by any registry and is not
 * rebuilt. It serves no ad of its own, only those a caller put in through the serve methods, and
 * calls the screens' callbacks as the service does. Its state belongs to one application, as the
 * service's belongs to one process: a new application starts it empty.
 */
public final class CMSMain {

    private static Context application;
    private static final Map<String, List<CMSAd>> nativeAds = new HashMap<>();
    private static final Set<String> usedAds = new HashSet<>();
    private static final Map<String, Integer> interstitials = new HashMap<>();
    private static final Map<String, Integer> videos = new HashMap<>();
    private static final Set<String> banners = new HashSet<>();
    private static int startedScreens;
    private static boolean removeNativeAd;

    private CMSMain() {
    }

    private static void use(Context context) {
        Context app = context.getApplicationContext();
        if (app != application) {
            application = app;
            nativeAds.clear();
            usedAds.clear();
            interstitials.clear();
            videos.clear();
            banners.clear();
            startedScreens = 0;
            removeNativeAd = false;
        }
    }

    public static void serveNativeAd(Context context, String actionID, CMSAd ad) {
        use(context);
        if (!nativeAds.containsKey(actionID)) {
            nativeAds.put(actionID, new ArrayList<CMSAd>());
        }
        nativeAds.get(actionID).add(ad);
    }

    /** Each served interstitial, video or banner is for one action ID; the first two show once. */
    public static void serveInterstitial(Context context, String actionID) {
        use(context);
        add(interstitials, actionID);
    }

    public static void serveVideo(Context context, String actionID) {
        use(context);
        add(videos, actionID);
    }

    public static void serveBanner(Context context, String actionID) {
        use(context);
        banners.add(actionID);
    }

    public static void setShouldRemoveNativeAd(Context context, boolean remove) {
        use(context);
        removeNativeAd = remove;
    }

    private static void add(Map<String, Integer> served, String actionID) {
        Integer count = served.get(actionID);
        served.put(actionID, count == null ? 1 : count + 1);
    }

    private static boolean take(Map<String, Integer> served, String actionID) {
        Integer count = served.get(actionID);
        if (count == null || count == 0) {
            return false;
        }
        served.put(actionID, count - 1);
        return true;
    }

    static void screenStarted(CMSActivity screen) {
        use(screen);
        if (startedScreens++ == 0) {
            screen.cmsStarted();
            // This stand-in serves no start interstitial, nor knows the start action ID.
            screen.startInterstitialUnavaiableForActionID(null);
        }
    }

    static void screenResumed(CMSActivity screen) {
        use(screen);
        for (String actionID : new ArrayList<>(nativeAds.keySet())) {
            if (firstUnused(actionID) != null) {
                screen.nativeAvaiableForActionID(actionID);
            }
        }
        for (String actionID : new ArrayList<>(banners)) {
            screen.bannerAvaiableForActionID(actionID);
        }
    }

    static void screenStopped(CMSActivity screen) {
        use(screen);
        if (startedScreens > 0) {
            startedScreens--;
        }
    }

    private static CMSAd firstUnused(String actionID) {
        List<CMSAd> ads = nativeAds.get(actionID);
        if (ads != null) {
            for (CMSAd ad : ads) {
                if (!usedAds.contains(ad.getAdID())) {
                    return ad;
                }
            }
        }
        return null;
    }

    public static CMSAd getNativeAdForActionID(Context context, String actionID) {
        use(context);
        return firstUnused(actionID);
    }

    public static void nativeAdUsed(Context context, String adID) {
        use(context);
        usedAds.add(adID);
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return show(activity, interstitials, actionID);
    }

    public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
        return show(activity, videos, actionID);
    }

    /**
     * Shows a served interstitial or video; it closes later, as a real one does when the user
     * closes it, and the screen is told: an interstitial was hidden, or a video rewarded.
     */
    private static boolean show(final Activity activity, final Map<String, Integer> served, final String actionID) {
        use(activity);
        if (!take(served, actionID)) {
            return false;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof CMSActivity)) {
                    return;
                }
                if (served == videos) {
                    ((CMSActivity) activity).videoRewardedForActionID(actionID);
                } else {
                    ((CMSActivity) activity).takeoverADhiddenForActionID(actionID);
                }
            }
        });
        return true;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        use(activity);
        if (!banners.contains(actionID)) {
            return null;
        }
        FrameLayout banner = new FrameLayout(activity);
        banner.addView(CMSAd.label(activity));
        return banner;
    }

    public static boolean shouldRemoveNativeAd() {
        return removeNativeAd;
    }
}
