/*
 * Serves as the start menu. On first run it stores "Guest" as the active player's id in the
 * "ActivePlayer" preferences, which the other screens read to find the player's own preferences.
 * It styles three buttons, and each one starts its own screen. The ad library's callbacks are
 * passed on to the shared LoadingManager: cmsStarted may show a loading dialog, and either
 * interstitial callback closes it and then starts KPNMain.
 */
package com.synolix.mythology.quiz;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kovacnicaCmsLibrary.CMSFragmentActivity;
import com.kpn.KPNMain;
import com.synolix.mythology.quiz.helpers.Constants;
import com.synolix.mythology.quiz.helpers.LoadingManager;

/**
 * The menu the app starts on: Play, Shop and Settings.
 */
public class MainActivity extends CMSFragmentActivity {

    Typeface typefaceCondensed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // With no player stored, the player is the guest.
        SharedPreferences sharedPref = getSharedPreferences("ActivePlayer", MODE_PRIVATE);
        // Only a missing id is replaced, so a player stored earlier keeps their id. commit writes
        // at once, before any screen that reads the id can start.
        if (sharedPref.getString("userID", null) == null) {
            sharedPref.edit().putString("userID", "Guest").commit();
        }

        // This must run before the setMenuButton calls, because they read this field.
        typefaceCondensed = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        findViewById(R.id.root).setBackgroundResource(MyApplication.getRes("bg", this));

        setMenuButton(R.id.menu_play, PlayActivity.class);
        setMenuButton(R.id.menu_shop, ShopActivity.class);
        setMenuButton(R.id.menu_settings, SettingsActivity.class);
    }

    /**
     * Gives one menu button the condensed font and the button background, and makes a tap start
     * the given screen class.
     */
    private void setMenuButton(int id, final Class<?> screen) {
        TextView button = (TextView) findViewById(id);
        button.setTypeface(typefaceCondensed);
        button.setBackgroundResource(MyApplication.getRes("play_btn", this));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        // The actionID argument is not used here; LoadingManager shows the interstitial for the
        // action id saved by the last cmsStarted.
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
        // The loading dialog shows only when the constant reads YES, in any letter case. The key
        // has to be in constants.properties, because getValue returns null for a missing key.
        LoadingManager.getInstance().cmsStarted(this, getString(R.string.cms_appStart),
                Constants.getInstance().getValue("showLoadingAfterCMSRestart").equalsIgnoreCase("YES"));
    }
}
