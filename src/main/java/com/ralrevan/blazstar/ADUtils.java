/*
 * Holds static ad settings (app, key and unit IDs, a debug flag) plus a helper that shows a toast
 * message.
 */
package com.ralrevan.blazstar;

import android.content.Context;
import android.widget.Toast;

public class ADUtils {

    public static final boolean debugAD = true;

    public static final String appid = "YOUR_APP_ID";

    public static final String appKey = "YOUR_APP_KEY";

    public static String AD_Banner_ID = "YOUR_BANNER_AD_ID";
    public static String AD_Reward_ID = "YOUR_REWARD_AD_ID";
    public static String AD_Open_ID = "YOUR_OPEN_AD_ID";
    public static String AD_Insert_ID = "YOUR_INSERT_AD_ID";

    /**
     * Builds a Toast with the caller's duration and shows it at once.
     */
    public static void toast(Context context, String text, int duration) {

        Toast.makeText(context, text, duration).show();

    }

}
