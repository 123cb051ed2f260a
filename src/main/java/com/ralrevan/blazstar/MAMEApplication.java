/*
 * Application-wide holder for the ad unit ids copied from ADUtils when the class loads, and for
 * the single AppOpenManager that onCreate builds and a static field shares.
 */
package com.ralrevan.blazstar;

import android.app.Application;

/**
 * Holds the ad unit ids and the app open ad manager, which watches every activity start.
 */
public class MAMEApplication extends Application {

    public static String videoId = ADUtils.AD_Reward_ID;
    public static String insertId = ADUtils.AD_Insert_ID;
    public static String openId = ADUtils.AD_Open_ID;

    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
