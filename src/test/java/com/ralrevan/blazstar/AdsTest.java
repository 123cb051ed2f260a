/*
 * Robolectric tests of the ad-gated coin flow, app open ads, analytics logging, the store link and
 * the storage-permission path. Each test starts the activity and drives it with clicks and dialog
 * buttons. It advances the main looper by simulated milliseconds and reads results from
 * ShadowEmulator's pad data and received list, dialog shadows, and counts of log messages. Coin
 * and start are checked as pad bits 512 and 256, matching InputHandler. The auto player thread
 * outlives its test, so the test that starts it switches it off before ending.
 */
package com.ralrevan.blazstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.StandInAdService;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class AdsTest extends AppTestBase {

    /**
     * Must match the question dialog's text exactly; question() fails the test if the latest alert
     * dialog shows anything else.
     */
    private static final String QUESTION = "Are you sure to get a coin by watching the ad?";

    private static AlertDialog question() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(QUESTION, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void answer(int button) {
        // idle(0) runs tasks that are already due, so the click's effects land before the next
        // assertion.
        question().getButton(button).performClick();
        idle(0);
    }

    private static long logs(String tag, String message) {
        // Matches by prefix, so messages with trailing details still count.
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(message)).count();
    }

    private static long autoPlayers() {
        // Finds auto players by a thread class name ending in $AIWork, counting only live threads.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().endsWith("$AIWork")).count();
    }

    @Test
    public void p1CoinByWatchingTheAdGivesCoinThenStart() {
        start();
        click(R.id.p1_coin);
        // The coin click pauses the core before the question appears.
        assertTrue(ShadowEmulator.isPaused());
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(StandInAdService.SHOW_MILLIS);
        assertFalse(ShadowEmulator.isPaused());
        // Right after the ad, player 1's pad value is exactly 512, the coin bit. A second later it
        // is 256, start with coin released.
        assertEquals(512, p1());
        idle(1000);
        assertEquals(256, p1());
    }

    @Test
    public void p1CoinSkippedOrCancelledResumesWithoutACoin() {
        start();
        // With skipping on, the ad ends without earning its reward.
        StandInAdService.setUserSkips(true);
        click(R.id.p1_coin);
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(StandInAdService.SHOW_MILLIS + 2000);
        assertFalse(ShadowEmulator.isPaused());

        click(R.id.p1_coin);   // the next ad loaded while the first was shown
        answer(AlertDialog.BUTTON_NEGATIVE);
        idle(2000);
        assertFalse(ShadowEmulator.isPaused());
        // "0:512" would be player index 0 receiving the coin bit. Neither the skipped ad nor the
        // declined question produced it.
        assertFalse(ShadowEmulator.getReceived().contains("0:512"));
        // Only the skipped ad logs a Skip event; declining the question logs none.
        assertEquals(1, logs("UMGameAgent", "onEvent AD {status=Skip}"));
    }

    @Test
    public void p2CoinGivesPlayerTwoACoinAndStartsTheAutoPlayerOnce() throws Exception {
        start();
        // Counted first because a thread from an earlier test may still be alive.
        long before = autoPlayers();
        for (int i = 0; i < 2; i++) {
            click(R.id.p2p3_coin);
            answer(AlertDialog.BUTTON_POSITIVE);
            idle(StandInAdService.SHOW_MILLIS);
            // Index 1 is player 2. Masking tests the single bit because the auto player may hold
            // other bits too.
            assertEquals(512, ShadowEmulator.getPadData(1) & 512);
            idle(1000);
            assertEquals(256, ShadowEmulator.getPadData(1) & 256);
            idle(1000);
        }
        // Two coins still start only one auto player thread.
        assertEquals(before + 1, autoPlayers());

        // the auto player presses and releases 8196 for player 2 on its own thread
        boolean pressed = false;
        boolean released = false;
        // Polls up to 100 × 50 ms = 5 s. 8196 is 8192|4, A plus left. Each pass checks release
        // before press, so a release counts only in a later poll than the press.
        for (int i = 0; i < 100 && !(pressed && released); i++) {
            Thread.sleep(50);
            if (pressed && (ShadowEmulator.getPadData(1) & 8196) == 0) released = true;
            if ((ShadowEmulator.getPadData(1) & 8196) == 8196) pressed = true;
        }
        assertTrue(pressed && released);

        click(R.id.menus);   // P2 Manual quiets it for the tests after this one
        click(R.id.help_p2p3Mode);
        Thread.sleep(300);
    }

    @Test
    public void withNoAdReadyTheLoadingDialogWaitsForTheRetriedRewardedAd() {
        StandInAdService.setNoFill(true);
        start();
        click(R.id.p1_coin);
        // With nothing filled, the click shows the loading dialog instead of the question.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals("loading...", ((TextView) loading.findViewById(R.id.tipTextView)).getText().toString());

        StandInAdService.setNoFill(false);
        idle(3000);   // failed loads are retried every 3 s
        // The successful retry closes the loading dialog, and the question follows.
        assertFalse(loading.isShowing());
        answer(AlertDialog.BUTTON_POSITIVE);
        idle(3000);   // past the loading timeout, which the arrival removed
        // Exactly one AlertDialog, the question, was shown, so the passed timeout started nothing
        // more.
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog).count());
        assertTrue(ShadowEmulator.getReceived().contains("0:512"));
    }

    @Test
    public void after5sAnInterstitialIsRequestedEverySecondAndItsCloseGivesTheCoin() {
        StandInAdService.setNoFill(true);
        start();   // 7 s; rewarded loads fail at 0.3, 3.3, 6.3 s and so on
        click(R.id.p1_coin);
        idle(5000 + 3400);   // 15.4 s: interstitials refused at 12, 13, 14 and 15 s
        // The click at 7 s plus the 5 s wait puts the first interstitial request at 12 s. One per
        // second gives four refusals by 15.4 s.
        assertEquals(4, logs("MAME4droid", "No fill."));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        StandInAdService.setNoFill(false);
        idle(1000);   // the request at 16 s fills and shows
        assertFalse(loading.isShowing());
        // AppOpenManager's static flag is also set while the interstitial is on screen; the coin
        // arrives when the interstitial closes.
        assertTrue(AppOpenManager.isShowingAd);
        idle(StandInAdService.SHOW_MILLIS);
        assertTrue(ShadowEmulator.getReceived().contains("0:512"));
        assertFalse(AppOpenManager.isShowingAd);
    }

    @Test
    public void backOnTheLoadingDialogEndsTheWaitAndItsRetries() {
        StandInAdService.setNoFill(true);
        start();
        click(R.id.p1_coin);
        // Stops 1 ms short, so the single task run next is the timeout's first interstitial
        // request.
        idle(4999);
        shadowOf(Looper.getMainLooper()).runOneTask();   // the timeout asks for an interstitial
        ShadowDialog.getLatestDialog().onBackPressed();
        idle(5000);
        // Only the request made before back was logged. Back stops further requests, and the
        // emulator is running again.
        assertEquals(1, logs("MAME4droid", "No fill."));
        assertFalse(AppOpenManager.isShowingAd);
        assertFalse(ShadowEmulator.isPaused());
    }

    @Test
    public void appOpenAdShowsAtTheNextCheckOrStartWhileFreshAndNeverOverAnotherAd() {
        start();   // the start loaded one, the check at 6.5 s shows it
        AppOpenManager manager = MAMEApplication.appOpenManager;
        // The first start shows exactly one app open ad.
        assertEquals(1, logs("SplashHandler", "Will show ad."));
        assertTrue(AppOpenManager.isShowingAd);
        idle(StandInAdService.SHOW_MILLIS);
        assertFalse(AppOpenManager.isShowingAd);
        // Closing it fetches a replacement straight away.
        assertTrue(manager.isAdAvailable());   // the next one is fetched

        click(R.id.p1_coin);
        answer(AlertDialog.BUTTON_POSITIVE);   // a rewarded ad on screen
        // A restart while a rewarded ad is up does not show the app open ad over it, so the count
        // stays 1.
        controller.pause().stop().start().resume();
        assertEquals(1, logs("SplashHandler", "Will show ad."));
        idle(StandInAdService.SHOW_MILLIS);

        controller.pause().stop().start().resume();
        assertEquals(2, logs("SplashHandler", "Will show ad."));
        idle(StandInAdService.SHOW_MILLIS);

        // a stale one is replaced, not shown
        ReflectionHelpers.setField(manager, "loadTime", System.currentTimeMillis() - 5 * 3600000L);
        assertFalse(manager.isAdAvailable());
        controller.pause().stop().start().resume();
        idle(0);
        // Nothing new is shown: the stale ad was dropped and a fresh one loaded.
        assertEquals(2, logs("SplashHandler", "Will show ad."));
        assertTrue(manager.isAdAvailable());
    }

    @Test
    public void appOpenAdThatFailsToShowIsReplacedByAFreshOne() {
        start();
        idle(StandInAdService.SHOW_MILLIS);   // the first app open ad closes, the next loads
        AppOpenManager manager = MAMEApplication.appOpenManager;
        // Kept to prove the replacement is a different object.
        Object failed = ReflectionHelpers.getField(manager, "appOpenAd");
        mm.finish();
        // Restarted without resume, so the show is attempted on a finishing activity and fails.
        controller.pause().stop().start();   // a finishing activity can't show it
        idle(0);
        assertFalse(AppOpenManager.isShowingAd);
        assertTrue(manager.isAdAvailable());
        assertNotSame(failed, ReflectionHelpers.getField(manager, "appOpenAd"));
    }

    @Test
    public void analyticsLogsInitResumeAndPause() {
        start();
        controller.pause();
        // A single start and pause give one log of each.
        assertEquals(1, logs("UMGameAgent", "init "));
        assertEquals(1, logs("UMGameAgent", "onResume "));
        assertEquals(1, logs("UMGameAgent", "onPause "));
    }

    @Test
    public void moreGamesOpensAStoreLinkOnTheGoogleChannelOnly() {
        start();
        assertEquals(View.VISIBLE, mm.findViewById(R.id.moreGame).getVisibility());
        click(R.id.moreGame);
        // With no activity to handle an https view intent, the click shows a failure toast.
        assertEquals("Open Google Play failed!", ShadowToast.getTextOfLatestToast());

        // Registers an activity for https view intents so the next click can start one.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        shadowOf(mm.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(mm.getPackageManager()).addIntentFilterForActivity(store, browser);
        click(R.id.moreGame);
        Intent opened = shadowOf(mm).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // Any of the three store pages is accepted.
        assertTrue(Arrays.asList(
                "https://play.google.com/store/apps/details?id=com.ralrevan.metalslug",
                "https://play.google.com/store/apps/details?id=com.ralrevan.knight.huawei",
                "https://play.google.com/store/apps/details?id=com.ralrevan.dinosaurs").contains(opened.getDataString()));

        // After the channel metadata changes and a landscape configuration change is applied, the
        // button is INVISIBLE rather than GONE.
        shadowOf(mm.getPackageManager()).getInternalMutablePackageInfo(mm.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "Other");
        Configuration landscape = new Configuration(mm.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(View.INVISIBLE, mm.findViewById(R.id.moreGame).getVisibility());
    }

    @Test
    public void storagePermissionIsAskedForAndADenialDialogComesBackAfterAPause() {
        start();
        shadowOf(mm.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // With a rationale due, CheckPermissions returns false and shows an explanation first,
        // requesting nothing yet.
        assertFalse(mm.CheckPermissions());   // it explains first, then asks
        assertEquals(null, shadowOf(mm).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(mm).getLastRequestedPermission().requestedPermissions[0]);

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 with a denial shows DialogHelper's notice.
        mm.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(denied).getMessage().toString().contains("permission was denied"));
        controller.pause().resume();   // removed at the pause, made again at the resume
        // After resume, a new dialog object is showing, and the emulator stays paused while it is
        // up.
        assertNotSame(denied, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowEmulator.isPaused());

        // granted: the emulator start is tried again
        ReflectionHelpers.setStaticField(Emulator.class, "isEmulating", false);
        assertTrue(file("roms/blazstar.zip").delete());
        mm.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(Emulator.isEmulating());
        assertTrue(file("roms/blazstar.zip").exists());
    }

    @Test
    public void toastShowsItsText() {
        start();
        ADUtils.toast(mm, "Coin!", Toast.LENGTH_SHORT);
        assertEquals("Coin!", ShadowToast.getTextOfLatestToast());
    }
}
