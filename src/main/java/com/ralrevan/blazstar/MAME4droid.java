/*
 * Runs an arcade emulator session and puts a touch pad, a help overlay with save, reload and
 * restart, and ad-gated coin rewards on top of it. On creation the activity builds its helpers,
 * inflates the emulator view and starts emulation. It then queues timed virtual key taps on the
 * main-thread handler, which pass the intro and load the first level. Pad touches and scripted
 * taps both set bitmasks per player in the input handler and commit them. Coin and reload requests
 * go through a reward ad, then a loading dialog, then an interstitial, and every callback reads
 * the shared adCallbackType to pick the reward. Save states move between one working slot file and
 * a levels folder by plain file copies.
 */
package com.ralrevan.blazstar;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrevan.blazstar.helpers.DialogHelper;
import com.ralrevan.blazstar.helpers.MainHelper;
import com.ralrevan.blazstar.helpers.MenuHelper;
import com.ralrevan.blazstar.helpers.PrefsHelper;
import com.ralrevan.blazstar.input.ControlCustomizer;
import com.ralrevan.blazstar.input.InputHandler;
import com.ralrevan.blazstar.input.InputHandlerExt;
import com.ralrevan.blazstar.input.InputHandlerFactory;
import com.ralrevan.blazstar.views.CButton;
import com.ralrevan.blazstar.views.IEmuView;
import com.ralrevan.blazstar.views.InputView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MAME4droid extends Activity
{
    private static final String TAG = "MAME4droid";
    /**
     * Subfolder under sta/ in the app's files directory. It holds the working state file 1.sta,
     * which handleChooseLevel and the MSG_LOAD_SAVE_LEVEL step delete, overwrite or copy.
     */
    private static final String saveFolder = "blazstar";

    /**
     * Either the software or the GL emulator view, picked by the render mode preference.
     * inflateViews replaces it each time it runs.
     */
    protected View emuView=null;
    protected InputView inputView=null;

    protected  MainHelper   mainHelper=null;
    protected  MenuHelper   menuHelper=null;
    protected  PrefsHelper  prefsHelper=null;
    protected  DialogHelper dialogHelper=null;
    protected  InputHandler inputHandler=null;
    /**
     * Container of the touch pad. onConfigurationChanged reassigns it to the newly inflated copy
     * and carries its visibility over.
     */
    protected View inputGroup = null;

    protected  FileExplorer  fileExplore=null;
    protected  NetPlay      netPlay=null;

    public NetPlay getNetPlay() {
        return netPlay;
    }

    public FileExplorer getFileExplore() {
        return fileExplore;
    }

    public MenuHelper getMenuHelper() {
        return menuHelper;
    }

    public PrefsHelper getPrefsHelper() {
        return prefsHelper;
    }

    public MainHelper getMainHelper() {
        return mainHelper;
    }

    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    public View getEmuView() {
        return emuView;
    }

    public InputView getInputView() {
        return inputView;
    }

    public InputHandler getInputHandler() {
        return inputHandler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Worker that gives random presses to player index 1. It is created and started the first time
     * a P2 coin reward is given, and onDestroy stops it.
     */
    private AIWork playerWork = null;
    /**
     * When true, AIWork drives player index 1 and the pad changes only player 0. When false,
     * AIWork idles and every pad change is mirrored to player 1 as well. The help overlay's mode
     * button toggles it.
     */
    private boolean isPXAuto = true;
    /**
     * Reward ad sources, tried in list order. isAdReady is true if any source is ready, and showAd
     * shows the first ready one.
     */
    private List<IRewardAd> rewardAds;

    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);

        // initMAME creates the input handler and views that the ad callbacks use later. For
        // example, giveReward taps keys through inputHandler.
        initMAME();

        //init umeng
        UMGameAgent.init(this);

        //init ad
        rewardAds = new ArrayList<>();
        CustomRewardAd customRewardAd = new CustomRewardAd(this, MAMEApplication.videoId);
        rewardAds.add(customRewardAd);

        // Ad loading is not started inside onCreate. It runs 300 ms later on the main thread
        // through MSG_LOAD_AD.
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 300);
    }

    /**
     * Starts a load on every source. Readiness is checked later with isReady.
     */
    private void loadRewardAd() {
        for(int i=0; i<rewardAds.size(); i++) {
            rewardAds.get(i).loadRewardAd();
        }
    }

    /**
     * Shows at most one ad, the first ready source in list order. Callers check isAdReady first.
     */
    private void showAd() {
        for(int i=0; i<rewardAds.size(); i++) {
            IRewardAd item = rewardAds.get(i);
            if(item.isReady()) {
                item.showAd();
                break;
            }
        }
    }

    /**
     * Result callback from a reward ad. A completed view runs giveReward, which also resumes
     * emulation. Anything else resumes emulation with no reward.
     */
    public void onReward(boolean isReward) {
        if(isReward) {
            giveReward();
        }
        else {
            Emulator.resume();
        }
    }

    /**
     * Acts only while the loading dialog is up. It drops the 5 s timeout, closes the dialog and
     * calls handleRequestAd again with isInsert false, which now finds an ad ready. For types 1
     * and 2 that shows the confirmation prompt, and for type 3 the ad itself. If no dialog is
     * showing, the loaded ad waits for the next request.
     */
    public void onRewardLoaded(IRewardAd ad) {
        if(loadingDialog != null) {
            handler.removeMessages(MSG_LOADING_AD_TIMEOUT);
            loadingDialog.dismiss();
            loadingDialog = null;
            handleRequestAd(adCallbackType, false);
        }
    }

    public void onRewardShown(IRewardAd ad) {

    }

    /**
     * Applies the reward picked by adCallbackType. Types 1 and 2 send key 512, then key 256 one
     * second later, to player 0 or player 1, each as a 150 ms tap. Type 2 also starts AIWork the
     * first time. Type 3 closes the help overlay and restores the state saved as level 99. Any
     * other value only resumes emulation.
     */
    private void giveReward() {
        Emulator.resume();
        if(adCallbackType==1) {
            clickVirtualKey(0, 512, 0);
            clickVirtualKey(0, 256, 1000);
        }
        else if(adCallbackType==2) {
            clickVirtualKey(1, 512, 0);
            clickVirtualKey(1, 256, 1000);
            if(playerWork==null) {
                playerWork = new AIWork();
                playerWork.start();
            }
        }
        else if(adCallbackType==3) {
            // With isLoadLevel true, handleChooseLevel copies levels/99.sta into the working slot
            // instead of capturing a new save.
            isLoadLevel = true;
            closeHelpLayout();
            handleChooseLevel(99);
        }
    }

    /**
     * Helpers are built before view inflation because inflateViews reads preferences and the input
     * handler through them. Views are inflated before Emulator gets the activity. initMame4droid
     * starts emulation before skipGameStart queues its timed taps.
     */
    private void initMAME() {
        Log.d("EMULATOR","onCreate "+this);
        System.out.println("onCreate intent:"+getIntent().getAction());
        // Zero transition and window animations, so the activity appears with no animation.
        overridePendingTransition(0,0);
        getWindow().setWindowAnimations(0);

        prefsHelper = new PrefsHelper(this);
        dialogHelper= new DialogHelper(this);
        mainHelper = new MainHelper(this);
        fileExplore= new FileExplorer(this);
        netPlay=new NetPlay(this);
        menuHelper = new MenuHelper(this);

        inputHandler = InputHandlerFactory.createInputHandler(this);

        mainHelper.detectDevice();

        inflateViews();
        Emulator.setMAME4droid(this);

        mainHelper.updateMAME4droid();

        initMame4droid();

        ((CButton) findViewById(R.id.action_a)).setTouchedListener(touchedListener);
        ((CButton) findViewById(R.id.action_b)).setTouchedListener(touchedListener);
        ((CButton) findViewById(R.id.action_c)).setTouchedListener(touchedListener);
        ((CButton) findViewById(R.id.action_dir)).setTouchedListener(touchedListener);

        // The coin, menu and more-games buttons share one click listener, which branches on the
        // view id.
        findViewById(R.id.p1_coin).setOnClickListener(buttonListener);
        findViewById(R.id.p2p3_coin).setOnClickListener(buttonListener);
        findViewById(R.id.menus).setOnClickListener(buttonListener);
        findViewById(R.id.moreGame).setOnClickListener(buttonListener);

        // The pad stays GONE until MSG_INIT_BUTTON_GROUP shows it after the scripted start.
        // bringToFront puts it above the emulator view in its parent.
        inputGroup = findViewById(R.id.InputGroup);
        inputGroup.setVisibility(View.GONE);
        inputGroup.bringToFront();

        skipGameStart();
    }

    /**
     * Wait dialog shown while no ad is ready. Non-null means a request is pending; onResume, the
     * ad callbacks and the timeout all check it.
     */
    private Dialog loadingDialog;

    /**
     * 得到自定义的progressDialog
     * @param context
     * @param msg
     * @return
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
        LinearLayout layout = v.findViewById(R.id.dialog_loading_view);// 加载布局
        TextView tipTextView = v.findViewById(R.id.tipTextView);// 提示文字
        tipTextView.setText(msg);// 设置加载信息

        Dialog loadingDialog = new Dialog(context, R.style.MyDialogStyle);// 创建自定义样式dialog

        // The dialog is already shown when it is returned. Back cancels it, a touch outside does
        // not, and it spans the full width.
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        Window window = loadingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.PopWindowAnimStyle);
        loadingDialog.show();

        return loadingDialog;

    }
    /**
     * Cached interstitial. It is non-null only between a successful load and the moment the ad is
     * shown or fails to show.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Works in two steps. With nothing cached, it starts a load. If the loading dialog is still up
     * when the load finishes, onAdLoaded calls handleRequestAd with isInsert true, which reaches
     * this method again and shows the cached ad after closing the dialog. With no dialog, a loaded
     * ad is kept for the next request.
     */
    private void loadInsert() {
        if (mInterstitialAd != null) {
            if(loadingDialog!=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            mInterstitialAd.show(this);
            return ;
        }

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(this,MAMEApplication.insertId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                setInsertListener();
                Log.i(TAG, "onAdLoaded");
                if(loadingDialog!=null) {
                    handleRequestAd(adCallbackType, true);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage() );
                mInterstitialAd = null;
                // While the user still waits, a failed load schedules the timeout again after 1 s.
                // This repeats the interstitial request about once a second until one loads.
                if(loadingDialog!=null) {
                    handler.sendEmptyMessageDelayed(MSG_LOADING_AD_TIMEOUT, 1000);
                }
            }
        });
    }

    /**
     * Dismissal runs giveReward, so an interstitial watched to the end earns the same reward as a
     * reward ad. AppOpenManager.isShowingAd is raised while the ad is on screen and lowered when
     * it is dismissed or fails.
     */
    private void setInsertListener() {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("TAG", "The ad was dismissed.");
                AppOpenManager.isShowingAd = false;
                giveReward();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show. The ad is dropped and the game
                // goes on without a reward.
                Log.d("TAG", "The ad failed to show.");
                mInterstitialAd = null;
                AppOpenManager.isShowingAd = false;
                Emulator.resume();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                mInterstitialAd = null;
                Log.d("TAG", "The ad was shown.");
                AppOpenManager.isShowingAd = true;
            }
        });
    }

    private boolean isAdReady() {
        for(int i=0; i<rewardAds.size(); i++) {
            if(rewardAds.get(i).isReady()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Satisfies a request of type 1 (P1 coin), 2 (P2 coin) or 3 (reload). Trace for a coin tap
     * with nothing loaded: isInsert false shows the loading dialog with a 5 s timeout. When the
     * timeout fires, it comes back with isInsert true; if no reward ad is ready yet, an
     * interstitial is loaded and then shown.
     */
    private void handleRequestAd(int type, boolean isInsert) {
        // Stored so the later timeout, load and reward callbacks know which reward to give. A new
        // request overwrites it.
        adCallbackType = type;
        // Reload skips the confirmation prompt and goes straight to the ad.
        if(type==3) {
            if(isAdReady()) {
                showAd();
            }
            else if(isInsert){
                loadInsert();
            }
            else {
                loadingDialog = createLoadingDialog(this, "loading...");
                loadingDialog.setOnCancelListener(loadingCancelListener);
                handler.removeMessages(MSG_LOADING_AD_TIMEOUT);
                handler.sendEmptyMessageDelayed(MSG_LOADING_AD_TIMEOUT, 5000);
                // isShowingAd stays raised while the player waits. A cancel, or the end of an
                // interstitial, lowers it.
                AppOpenManager.isShowingAd = true;
            }
        }
        else if(isAdReady()) {
            // For a coin, a ready reward ad is shown only after the player confirms. Cancel
            // resumes play and sends an AD event with status Skip through UMGameAgent.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure to get a coin by watching the ad?")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            showAd();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Emulator.resume();
                            //umeng
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("status", "Skip");
                            UMGameAgent.onEvent(MAME4droid.this, "AD", map);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        else if(isInsert){
            loadInsert();
        }
        else {
            // Same wait path as for type 3: a cancelable dialog and a 5 s timeout that moves on to
            // an interstitial.
            loadingDialog = createLoadingDialog(this,"loading...");
            loadingDialog.setOnCancelListener(loadingCancelListener);
            handler.removeMessages(MSG_LOADING_AD_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_LOADING_AD_TIMEOUT, 5000);
            AppOpenManager.isShowingAd = true;
        }
    }

    /**
     * The back key cancels the wait: the timeout is dropped and the game goes on without a reward.
     */
    private DialogInterface.OnCancelListener loadingCancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            loadingDialog = null;
            handler.removeMessages(MSG_LOADING_AD_TIMEOUT);
            AppOpenManager.isShowingAd = false;
            Emulator.resume();
        }
    };

    /**
     * isLoadLevel picks one of two modes. Restore copies levels/<level>.sta over
     * sta/<saveFolder>/1.sta, taps 256|2048 and then 8192, and shows the pad after 2 s. Capture
     * deletes 1.sta, taps 256|1024 and then 8192, and after 2 s starts MSG_LOAD_SAVE_LEVEL, which
     * waits for a new 1.sta and copies it to levels/<level>.sta. Example: help_save passes 99, so
     * the capture ends up in levels/99.sta, the file help_reload checks for.
     */
    private void handleChooseLevel(int level) {
        File rootDir = this.getFilesDir();

        if(isLoadLevel) {
            File stateFile = new File(rootDir, "levels/" + level + ".sta");
            File directory = new File(rootDir, "sta/" + saveFolder);
            if (!directory.exists())
                directory.mkdirs();
            File mySave = new File(directory, "1.sta");
            if(mySave.exists()) {
                mySave.delete();
            }
            // A failed copy, such as when levels/<level>.sta does not exist yet, is only logged.
            // The taps below still run, and the old 1.sta is already deleted.
            try {
                copyFile(stateFile, mySave);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
        else {
            // The poll in MSG_LOAD_SAVE_LEVEL checks only whether the file exists. Deleting the
            // old slot file here means a file it finds is a new one.
            File mySave = new File(rootDir, "sta/" + saveFolder+"/1.sta");
            if(mySave.exists()) {
                mySave.delete();
            }

        }
        //start game
        int key = isLoadLevel ? 2048 : 1024;
        // INVISIBLE hides the pad but keeps its layout space while the scripted taps run.
        // MSG_INIT_BUTTON_GROUP shows it again.
        inputGroup.setVisibility(View.INVISIBLE);
        clickVirtualKey(0, 256|key, 0);
        clickVirtualKey(0, 8192, 1000);

        if(isLoadLevel) {
            handler.sendEmptyMessageDelayed(MSG_INIT_BUTTON_GROUP, 2000);
        }
        else {
            Message msg = new Message();
            msg.what = MSG_LOAD_SAVE_LEVEL;
            msg.arg1 = level;
            handler.sendMessageDelayed(msg, 2000);
        }
    }

    /**
     * Copies in 10 KB chunks until read returns -1. The finally block closes whichever streams
     * were opened. If src cannot be opened, dst is never created and the IOException reaches the
     * caller.
     */
    private static void copyFile(File src, File dst) throws IOException
    {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);

            // Transfer bytes from in to out
            byte[] buf = new byte[10240];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }finally {
            if(in!=null)
                in.close();
            if(out!=null)
                out.close();
        }
    }

    public void loadStartLevel() {
    }

    /**
     * Codes 1 and 2 carry the player in arg1 and the key mask in arg2. They press or release that
     * mask and commit it.
     */
    private static final int MSG_DELAY_COMMIT = 1;
    private static final int MSG_REMOVE_COMMIT = 2;
    private static final int MSG_LOAD_LEVEL = 3;
    private static final int MSG_INIT_BUTTON_GROUP = 99;
    private static final int MSG_LOAD_SAVE_LEVEL = 98; //copy save file to a level folder
    private static final int MSG_LOAD_AD = 102; //prepare reward ad

    private static final int MSG_CHECK_APP_OPEN_AD = 103; //check app open ad at game init

    private static final int MSG_LOADING_AD_TIMEOUT = 104; //request ad


    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * activity. So every step here runs on the UI thread, in the order of its scheduled time.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MSG_DELAY_COMMIT) {
                // Adding the bits alone changes nothing the emulator sees. The commit that follows
                // pushes the player's mask.
                inputHandler.addVirtualKey(msg.arg1 , msg.arg2);
                inputHandler.commitData(msg.arg1);
            }
            else if(msg.what==MSG_REMOVE_COMMIT) {
                inputHandler.removeVirtualKey(msg.arg1 , msg.arg2);
                inputHandler.commitData(msg.arg1);
            }
            else if(msg.what==MSG_LOAD_LEVEL) {
                isLoadLevel = true;
                handleChooseLevel(1);
            }
            else if(msg.what==MSG_INIT_BUTTON_GROUP) {
                inputGroup.setVisibility(View.VISIBLE);
            }
            else if(msg.what==MSG_LOAD_SAVE_LEVEL) {
                File rootDir = getFilesDir();
                File savFile = new File(rootDir,"sta/"+saveFolder+"/1.sta");
                //the save file may not exist yet, so retry a few times
                if(!savFile.exists()) {
                    // arg2 is a retry count that starts at 0. Retries come every 300 ms while it
                    // is below 30, about 9 s in all. After that the pad is shown and nothing is
                    // copied. A new Message is built because a message being handled cannot be
                    // sent again.
                    if(msg.arg2 < 30) {
                        Message newMessage = new Message();
                        newMessage.copyFrom(msg);
                        newMessage.arg2 = msg.arg2+1;
                        sendMessageDelayed(newMessage, 300);
                    }
                    else {
                        handler.sendEmptyMessageDelayed(MSG_INIT_BUTTON_GROUP,0);
                    }
                }
                else {
                    File directory = new File(rootDir, "levels");
                    if (!directory.exists())
                        directory.mkdirs();
                    File stateFile = new File(directory, msg.arg1+".sta");
                    // An older state for the same level number is replaced.
                    if(stateFile.exists()) {
                        stateFile.delete();
                    }
                    try {
                        copyFile(savFile, stateFile);
                    }catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                    handler.sendEmptyMessageDelayed(MSG_INIT_BUTTON_GROUP,0);
                }
            }
            else if(msg.what == MSG_LOAD_AD) {
                loadRewardAd();
            }
            else if(msg.what == MSG_CHECK_APP_OPEN_AD) {
                // Runs last in the skipGameStart timeline, after the pad is shown.
                MAMEApplication.appOpenManager.showAdIfAvailable();
            }
            else if(msg.what == MSG_LOADING_AD_TIMEOUT) {
                // isInsert true lets handleRequestAd move on to an interstitial if a reward ad
                // still isn't ready. A failed interstitial load while the dialog is up schedules
                // this same message again.
                handleRequestAd(adCallbackType, true);
            }
        }
    };

    /**
     * 0 until the first request, then 1 for P1 coin, 2 for P2 coin and 3 for reloading level 99.
     */
    private int adCallbackType = 0;
    /**
     * Picks restore (true) or capture (false) in handleChooseLevel. Every caller sets it right
     * before the call.
     */
    private boolean isLoadLevel = false;
    /**
     * Handles the pad stick and the A, B and C buttons. It changes the mask for player 0, and for
     * player 1 too when isPXAuto is false. It commits and swaps the button image only when the
     * mask changes.
     */
    private CButton.OnTouchedListener touchedListener = new CButton.OnTouchedListener() {
        @Override
        public void onTouched(CButton btn, MotionEvent event) {
            if(btn.getId()==R.id.action_dir) {
                if (event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE) {
                    // Offsets from the button centre in pixels. Within 20 px (a squared distance
                    // under 400) is a dead zone that releases the direction.
                    float offsetX = event.getX() - btn.getWidth() / 2;
                    float offsetY = event.getY() - btn.getHeight() / 2;
                    if (offsetX * offsetX + offsetY * offsetY < 400) {
                        // 85 = 1|4|16|64, all direction bits, so a result above 0 means some
                        // direction is held.
                        if (inputHandler.maskVirtualKey(0 , 85) > 0) {
                            inputHandler.removeVirtualKey(0 , 85);
                            delayCommitAction(0, false);
                            btn.setImageDrawable(getDrawable(R.drawable.stick_none));
                        }
                        if (!isPXAuto && inputHandler.maskVirtualKey(1 , 85) > 0) {
                            inputHandler.removeVirtualKey(1 , 85);
                            delayCommitAction(1, false);
                        }
                    } else {
                        // offsetY is negated because screen y grows downward, so arc runs
                        // counterclockwise from the right, 0 to 360. Example: an offset of (30,
                        // -30) gives atan2(30, 30) = 45°. That falls between 25 and 65 and sets
                        // 65, which is up|right.
                        double arc = Math.toDegrees(Math.atan2(-offsetY, offsetX));
                        if (arc < 0)
                            arc += 360;
                        // direction bits: up=1, left=4, down=16, right=64
                        int direct=0;
                        int resourcePaint = 0;
                        if (arc <= 25 || arc >= 335) {
                            direct=64;
                            resourcePaint = R.drawable.stick_right;
                        } else if (arc > 25 && arc < 65) {
                            direct=65;
                            resourcePaint = R.drawable.stick_up_right;
                        } else if (arc >= 65 && arc <= 115) {
                            direct=1;
                            resourcePaint = R.drawable.stick_up;
                        } else if (arc > 115 && arc < 155) {
                            direct=5;
                            resourcePaint = R.drawable.stick_up_left;
                        } else if (arc >= 155 && arc < 205) {
                            direct=4;
                            resourcePaint = R.drawable.stick_left;
                        } else if (arc > 205 && arc < 245) {
                            direct=20;
                            resourcePaint = R.drawable.stick_down_left;
                        } else if (arc >= 245 && arc < 295) {
                            direct=16;
                            resourcePaint = R.drawable.stick_down;
                        } else if (arc > 295 && arc < 335) {
                            direct=80;
                            resourcePaint = R.drawable.stick_down_right;
                        }
                        // The direction bits are replaced as a whole. The commit and image swap
                        // happen only when the new direction differs from the held one, so MOVE
                        // events inside one sector don't commit again.
                        if (inputHandler.maskVirtualKey(0 , 85) != direct) {
                            inputHandler.removeVirtualKey(0 , 85);
                            inputHandler.addVirtualKey(0 , direct);
                            delayCommitAction(0, true);
                            btn.setImageDrawable(getDrawable(resourcePaint));
                        }
                        if(!isPXAuto) {
                            if (inputHandler.maskVirtualKey(1, 85) != direct) {
                                inputHandler.removeVirtualKey(1, 85);
                                inputHandler.addVirtualKey(1, direct);
                                delayCommitAction(1, true);
                            }
                        }
                    }
                }
                else {
                    // Any other action, such as UP or CANCEL, releases all direction bits.
                    if (inputHandler.maskVirtualKey(0 , 85) > 0) {
                        inputHandler.removeVirtualKey(0 , 85);
                        delayCommitAction(0, false);
                        btn.setImageDrawable(getDrawable(R.drawable.stick_none));
                    }
                    if (!isPXAuto && inputHandler.maskVirtualKey(1 , 85) > 0) {
                        inputHandler.removeVirtualKey(1 , 85);
                        delayCommitAction(1, false);
                    }
                }
            }
            else {
                // Buttons ignore MOVE, so sliding a finger across one doesn't toggle it.
                if(event.getAction()==MotionEvent.ACTION_MOVE)
                    return ;
                // A is 8192, B is 16384, and C presses both bits together. Any other id does
                // nothing.
                int keyCode= 0;
                if(btn.getId()==R.id.action_a)
                    keyCode = 8192;
                else if(btn.getId()==R.id.action_b)
                    keyCode = 16384;
                else if(btn.getId()==R.id.action_c)
                    keyCode = 8192 | 16384;

                if(keyCode==0)
                    return ;

                if (event.getAction()==MotionEvent.ACTION_DOWN) {
                    if (inputHandler.maskVirtualKey(0 , keyCode) != keyCode ) {
                        inputHandler.addVirtualKey(0 , keyCode);
                        delayCommitAction(0, true);
                        btn.setImageDrawable(btn.getPressImg());
                    }
                    if(!isPXAuto) {
                        if (inputHandler.maskVirtualKey(1, keyCode) != keyCode) {
                            inputHandler.addVirtualKey(1, keyCode);
                            delayCommitAction(1, true);
                        }
                    }
                } else {
                    // Release removes every bit of keyCode, so letting go of C also releases A or
                    // B if that is still held.
                    if (inputHandler.maskVirtualKey(0 , keyCode) > 0) {
                        inputHandler.removeVirtualKey(0 , keyCode);
                        delayCommitAction(0, false);
                        btn.setImageDrawable(btn.getNormalImg());
                    }
                    if(!isPXAuto) {
                        if (inputHandler.maskVirtualKey(1, keyCode) > 0) {
                            inputHandler.removeVirtualKey(1, keyCode);
                            delayCommitAction(1, false);
                        }
                    }
                }
            }
        }
    };

    /**
     * One listener serves the pad's coin, menu and more-games buttons and the help overlay's
     * buttons, branching on view id. The overlay buttons exist only while the overlay is inflated.
     */
    private View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.help_close) {
                closeHelpLayout();
                Emulator.resume();
            }
            else {
                if(v.getId() == R.id.menus) {
                    // Each open inflates a fresh help layout over the emulator frame and wires its
                    // buttons again, then pauses. Close, save and restart resume play. Reload
                    // resumes through the ad callbacks or a cancel.
                    FrameLayout frameLayout = findViewById(R.id.EmulatorFrame);
                    LayoutInflater inflater = getLayoutInflater();
                    frameLayout.addView(inflater.inflate(R.layout.help, null));
                    Button p2p3ModeButton = findViewById(R.id.help_p2p3Mode);
                    findViewById(R.id.help_close).setOnClickListener(buttonListener);
                    p2p3ModeButton.setOnClickListener(buttonListener);
                    findViewById(R.id.help_reload).setOnClickListener(buttonListener);
                    findViewById(R.id.help_save).setOnClickListener(buttonListener);
                    findViewById(R.id.help_restart).setOnClickListener(buttonListener);

                    String title = isPXAuto?"P2 Auto":"P2 Manual";
                    p2p3ModeButton.setText(title);

                    Emulator.pause();
                }
                else if(v.getId() == R.id.help_save) {
                    // Save hides the pad, then captures the current state into levels/99.sta
                    // through handleChooseLevel.
                    inputGroup.setVisibility(View.GONE);
                    isLoadLevel = false;
                    Emulator.resume();
                    closeHelpLayout();
                    handleChooseLevel(99);
                }
                else if(v.getId() == R.id.help_reload) {

                    File rootDir = MAME4droid.this.getFilesDir();
                    File savFile = new File(rootDir,"levels/99.sta");

                    // Reload needs an earlier save. Without one, a toast appears and the overlay
                    // stays open with the game paused.
                    if(!savFile.exists()) {
                        Toast.makeText(MAME4droid.this, "You haven't saved!", Toast.LENGTH_LONG).show();
                        return ;
                    }
                    else {
                        handleRequestAd(3, false);
                    }

                }
                else if(v.getId() == R.id.help_p2p3Mode) {
                    // This changes only who drives player index 1. A running AIWork checks the
                    // flag on each loop.
                    isPXAuto = !isPXAuto;
                    String title = isPXAuto?"P2 Auto":"P2 Manual";
                    ((Button)v).setText(title);
                }
                else if(v.getId() == R.id.help_restart) {
                    // Restart restores levels/1.sta.
                    isLoadLevel = true;
                    closeHelpLayout();
                    Emulator.resume();
                    handleChooseLevel(1);
                }
                else if(v.getId() == R.id.p1_coin) {
                    //request rewarded ad
                    Emulator.pause();
                    handleRequestAd(1, false);
                }
                else if(v.getId() == R.id.p2p3_coin) {
                    //request rewarded ad
                    Emulator.pause();
                    handleRequestAd(2, false);
                }
                else if(v.getId() == R.id.moreGame) {
                    // Picks one of three store links at random and opens it with ACTION_VIEW if
                    // some app can handle it. The channel value "One" selects one list and any
                    // other value the other list.
                    List<String> urls = new ArrayList<String>();
                    String channel = getChannel();
                    if(channel.equals("One")) {
                        urls.add("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000755893");
                        urls.add("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000755609");
                        urls.add("https://m.onestore.co.kr/mobilepoc/apps/appsDetail.omp?prodId=0000756061");
                    }
                    else {
                        urls.add("https://play.google.com/store/apps/details?id=com.ralrevan.metalslug");
                        urls.add("https://play.google.com/store/apps/details?id=com.ralrevan.knight.huawei");
                        urls.add("https://play.google.com/store/apps/details?id=com.ralrevan.dinosaurs");
                    }
                    String linkedUrl = urls.get( new Random(new Date().getTime()).nextInt(urls.size()) );
                    //启动浏览器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(linkedUrl));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                    else {
                        Toast.makeText(MAME4droid.this, "Open Google Play failed!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    };

    /**
     * Commits the player's current mask right away.
     */
    private void delayCommitAction(int player, boolean isDelay) {
        inputHandler.commitData(player);
    }

    /**
     * Removes the help overlay from its parent. The overlay must be inflated when this is called.
     */
    private void closeHelpLayout() {
        View helpLayout = findViewById(R.id.layout_help);
        FrameLayout frameLayout = (FrameLayout) helpLayout.getParent();
        frameLayout.removeView(helpLayout);
    }

    /**
     * Reads UMENG_CHANNEL from the application meta-data and returns "" if the package lookup
     * fails. The result sets the more-games button's visibility and link list.
     */
    private String getChannel() {
        String channel = "";
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL");//渠道标识
        } catch (PackageManager.NameNotFoundException e) {
        }
        return channel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(mainHelper!=null)
            mainHelper.activityResult(requestCode, resultCode, data);
    }

    /**
     * An interruption just ends the sleep early. AIWork leaves its loop only through stopWork.
     */
    private void threadSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {

        }
    }

    /**
     * One tap: a press after delay ms and a release 150 ms later, both on the handler. Example: a
     * delay of 1000 presses at 1000 ms and releases at 1150 ms. Each half is its own message, so
     * overlapping taps of the same bits can release each other.
     */
    private void clickVirtualKey(int player, int key, int delay) {
        Message msgK = new Message();
        msgK.what = MSG_DELAY_COMMIT;
        msgK.arg1 = player;
        msgK.arg2 = key;
        handler.sendMessageDelayed(msgK, delay);
        Message msgR = new Message();
        msgR.what = MSG_REMOVE_COMMIT;
        msgR.arg1 = player;
        msgR.arg2 = key;
        handler.sendMessageDelayed(msgR, delay+150);
    }

    /**
     * Starts emulation only if it is not already running, so a second call, such as after a
     * permission grant, does nothing.
     */
    protected void initMame4droid(){

        if  ( !Emulator.isEmulating() )
        {
            getMainHelper().ensureInstallationDIR(mainHelper.getInstallationDIR());
            runMAME4droid();
        }
    }

    /**
     * Below API 23 it returns true. Otherwise, if write access is already granted nothing runs and
     * it returns true. If not, it either shows a rationale message whose button requests the
     * permission or requests it directly, and returns false. The answer arrives in
     * onRequestPermissionsResult with request code 1.
     */
    public Boolean CheckPermissions()
    {
        Boolean hasAllPermissions = true;

        if  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return(true);

        {
            if  (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            if  (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                this.dialogHelper.showMessage("You need to allow read on external storage so MAME4droid can read ROM files!", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE } , 1);
                    }
                });
                hasAllPermissions = false;
            }  else {
                requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE } , 1);
                hasAllPermissions = false;
            }
        }

        return(hasAllPermissions);
    }


    /**
     * Rebuilds the content view. The layout depends on the portrait-fullscreen preference and the
     * current orientation. The emulator view is software for render mode 1 and GL otherwise. Input
     * listeners are removed first, so old views stop feeding the handler. onConfigurationChanged
     * calls this too and re-attaches the pad listeners afterwards.
     */
    public void inflateViews()
    {
        if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            // With the notch preference on, content may extend into the display cutout on the
            // short edges.
            if  (getPrefsHelper().isNotchUsed())
                getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        inputHandler.unsetInputListeners();

        FrameLayout frameLayout = null;

        Emulator.setPortraitFull(getPrefsHelper().isPortraitFullscreen());

        boolean isPortraitFullscreen = false;
        if  (prefsHelper.isPortraitFullscreen() && mainHelper.getscrOrientation()==Configuration.ORIENTATION_PORTRAIT)
        {
            setContentView(R.layout.main_fullscreen);
            isPortraitFullscreen = true;
        } else {
            setContentView(R.layout.main);
        }

        frameLayout = findViewById(R.id.EmulatorFrame);

        Emulator.setVideoRenderMode(getPrefsHelper().getVideoRenderMode());
        if  (prefsHelper.getVideoRenderMode()==1)
        {
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(R.layout.emuview_sw, frameLayout);
            emuView = findViewById(R.id.EmulatorViewSW);
        } else {
            LayoutInflater inflater = getLayoutInflater();
            // The extended GL layout is used on API 16 and later when the nav bar mode is not 0.
            if  (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN && prefsHelper.getNavBarMode()!=0)
                inflater.inflate(R.layout.emuview_gl_ext, frameLayout);
            else
                inflater.inflate(R.layout.emuview_gl, frameLayout);

            emuView = findViewById(R.id.EmulatorViewGL);
        }

        // In portrait fullscreen with the touch controller, the emulator view is pinned to the top
        // centre.
        if  (isPortraitFullscreen && prefsHelper.isPortraitTouchController())
        {
            FrameLayout.LayoutParams  layoutParams  = (FrameLayout.LayoutParams) emuView.getLayoutParams();
            layoutParams.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
        }


        inputView = findViewById(R.id.InputView);


        ((IEmuView)emuView).setMAME4droid(this);
        inputView.setMAME4droid(this);

        String channelId = getChannel();
        // The more-games button is visible only for two channel values; otherwise it is INVISIBLE,
        // keeping its space.
        if(channelId.equals("Google") || channelId.equals("One")) {
            findViewById(R.id.moreGame).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.moreGame).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prepares the installation files, then starts native emulation with the library and
     * installation directories.
     */
    public void runMAME4droid()
    {
        getMainHelper().copyFiles ();
        getMainHelper().removeFiles ();

        Emulator.emulate(mainHelper.getLibDir(),mainHelper.getInstallationDIR());

    }

    /**
     * Timeline: ten taps of 16384 at 500, 700 … 2300 ms. Then six left/right pairs (4, then 64)
     * from 2500 to 4700 ms. MSG_LOAD_LEVEL restores level 1 at 5100 ms. The pad appears at 6300 ms
     * and the app-open ad check runs at 6500 ms.
     */
    private void skipGameStart() {
        int delay = 500;
        for(int i=0; i<10; i++) {
            clickVirtualKey(0, 16384, delay);
            delay += 200;
        }
        // alternate left and right
        for(int i=0; i<6; i++) {
            clickVirtualKey(0, 4, delay);
            delay += 200;
            clickVirtualKey(0, 64, delay);
            delay += 200;
        }
        delay += 200;
        handler.sendEmptyMessageDelayed(MSG_LOAD_LEVEL, delay);
        delay += 1200;

        handler.sendEmptyMessageDelayed(MSG_INIT_BUTTON_GROUP, delay);
        delay += 200;
        handler.sendEmptyMessageDelayed(MSG_CHECK_APP_OPEN_AD, delay);
    }

    /**
     * Views are rebuilt in place instead of recreating the activity, and the new controls get the
     * listeners and visibility of the old ones. The transition override suppresses animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        overridePendingTransition(0,0);
        int inputGroupVisibility = inputGroup.getVisibility();
        inflateViews();
        for (int id : new int[]{R.id.action_a, R.id.action_b, R.id.action_c, R.id.action_dir})
            ((CButton) findViewById(id)).setTouchedListener(touchedListener);
        for (int id : new int[]{R.id.p1_coin, R.id.p2p3_coin, R.id.menus, R.id.moreGame})
            findViewById(id).setOnClickListener(buttonListener);
        inputGroup = findViewById(R.id.InputGroup);
        inputGroup.setVisibility(inputGroupVisibility);
        getMainHelper().updateMAME4droid ();
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if  (menuHelper!=null && menuHelper.createOptionsMenu(menu))
            return(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if  (menuHelper!=null && menuHelper.prepareOptionsMenu(menu))
            return(true);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if  (menuHelper!=null && menuHelper.optionsItemSelected(item))
            return(true);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        Log.d("EMULATOR","onResume "+this);
        super.onResume();

        if  (prefsHelper != null)
            prefsHelper.resume();

        // A dialog id saved by DialogHelper is shown again instead of resuming.
        if  ( DialogHelper.savedDialog != -1)
            showDialog(DialogHelper.savedDialog);
        else {
            // While the ad wait dialog is up, the game stays paused; the ad path resumes it later.
            // While the control customizer is enabled, it is left as it is.
            if(!ControlCustomizer.isEnabled() && loadingDialog==null)
                Emulator.resume();
        }


        if  (inputHandler!=null)
        {
            if  (inputHandler.getTiltSensor()!=null)
                inputHandler.getTiltSensor().enable();

            inputHandler.resume();
        }

        UMGameAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d("EMULATOR","onPause "+this);
        super.onPause();

        if  (prefsHelper != null)
            prefsHelper.pause();

        // Emulation keeps running while the control customizer is enabled.
        if( !ControlCustomizer.isEnabled() )
            Emulator.pause();

        if  (inputHandler!=null && inputHandler.getTiltSensor()!=null)
            inputHandler.getTiltSensor().disable();

        if  (dialogHelper!=null)
            dialogHelper.removeDialogs();

        UMGameAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        Log.d("EMULATOR","onStart "+this);
        super.onStart();
        try {
            // Any Throwable from the reset is swallowed, so onStart always finishes.
            InputHandlerExt.resetAutodetected();
        } catch(Throwable e) {}
    }

    @Override
    protected void onStop() {
        Log.d("EMULATOR","onStop "+this);
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Log.d("EMULATOR","onNewIntent "+this);
        System.out.println("onNewIntent action:"+intent.getAction());
        mainHelper.checkNewViewIntent(intent);
    }

    /**
     * Listeners and the activity reference are detached from the views, and pending messages and
     * the P2 worker are stopped, so they are not called after destroy.
     */
    protected void onDestroy() {
        super.onDestroy();
        Log.d("EMULATOR","onDestroy "+this);
        // A null token removes every queued tap, retry poll and ad timeout.
        handler.removeCallbacksAndMessages(null);
        if  (playerWork!=null)
            playerWork.stopWork();
        View emulatorFrame = findViewById(R.id.EmulatorFrame);
        if  (emulatorFrame!=null)
            emulatorFrame.setOnTouchListener(null);

        if  (inputHandler!=null)
        {
            inputHandler.unsetInputListeners();
            if  (inputHandler.getTiltSensor()!=null)
                inputHandler.getTiltSensor().disable();
        }

        if  (emuView!=null)
            ((IEmuView)emuView).setMAME4droid(null);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        if  (dialogHelper!=null)
        {
            Dialog dlg=dialogHelper.createDialog(id);

            if  (dlg!=null)
                return(dlg);
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        if  (dialogHelper!=null)
            dialogHelper.prepareDialog(id, dialog);
    }

    @Override
    public boolean dispatchGenericMotionEvent (MotionEvent ev) {
        // Generic motion goes to the input handler. Without one it is reported as unhandled.
        if  (inputHandler!=null)
            return inputHandler.genericMotion(ev);

        return(false);
    }

    /**
     * On grant, emulation startup is retried. On denial, the no-permission dialog is shown. Other request codes
     * go to super.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case 1:
                // Empty grant results mean the request was cancelled; that case is only logged.
                if  (grantResults == null || grantResults.length==0)
                {
                    System.out.println("***1");
                } else {
                    if  (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        System.out.println("***2");
                        initMame4droid();
                    } else {
                        System.out.println("***3");
                        showDialog(DialogHelper.DIALOG_NO_PERMISSION);
                    }
                }
                return;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void bringControllerFront() {
        if(inputGroup!=null) {
            inputGroup.bringToFront();
        }
    }

    /**
     * Volume keys go through normal dispatch but report unhandled. Every other key is consumed
     * here without dispatch, so it never reaches views or onKeyDown.
     */
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if  (event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode()==KeyEvent.KEYCODE_VOLUME_UP)
        {
            super.dispatchKeyEvent(event);
            return(false);
        }

        return(true);
    }

    /**
     * Background thread that gives player index 1 random fire-and-left presses while isPXAuto is
     * true.
     */
    private class AIWork extends Thread {

        private boolean isWorking = true;

        public AIWork() {

        }

        /**
         * Each tick lasts 100 ms as ctn counts down. At 0, fOff becomes 15 to 29, fOn = 2·fOff and
         * ctn = fOn+10+(0..9). Example: fOff 20, fOn 40, ctn 55 (54 after the decrement). Ticks 54
         * to 41 toggle 8196 = 8192|4 on each tick, 40 presses and holds, 20 releases, and 0 starts
         * a new cycle. ctn starts at 0, so the first tick sets up a cycle.
         */
        public void run() {
            Random rand = new Random(new Date().getTime());
            int ctn = 0;
            int fOff = 5;
            int fOn = 10;
            while(isWorking) {
                // In manual mode the thread polls once a second and leaves the keys as they are.
                if(!isPXAuto) {
                    threadSleep(1000);
                    continue ;
                }

                // This is checked before ctn>fOn, so the hold starts exactly at fOn. Values
                // between the checks change nothing, which keeps the key held or released.
                if(ctn==fOn) {
                    pressVirtualKey(1, 8196);
                }
                else if(ctn==fOff) {
                    releaseVirtualKey(1, 8196);
                }
                else if(ctn>fOn) {
                    if(ctn%2==0)
                        pressVirtualKey(1, 8196);
                    else
                        releaseVirtualKey(1, 8196);
                }
                else if(ctn==0) {
                    fOff = rand.nextInt(15)+15;
                    fOn = fOff*2;
                    ctn = fOn+10+rand.nextInt(10);
                }
                ctn--;

                threadSleep(100);
            }
        }

        public void stopWork() {
            isWorking = false;
        }

        private void touchKey(int key) {
            touchKey(key,80);
        }
        /**
         * Presses key for players 1 and 2, holds it for sleepTime ms (80 by default), releases it,
         * then waits 50 ms.
         */
        private void touchKey(int key, int sleepTime) {
            pressVirtualKey(1, key);
            pressVirtualKey(2, key);
            threadSleep(sleepTime);
            releaseVirtualKey(1, key);
            releaseVirtualKey(2, key);
            threadSleep(50);
        }

        /**
         * Runs on the worker thread and commits directly, not through the handler.
         */
        private void pressVirtualKey(int player, int key) {
            inputHandler.addVirtualKey(player , key);
            inputHandler.commitData(player);
        }
        private void releaseVirtualKey(int player, int key) {
            inputHandler.removeVirtualKey(player , key);
            inputHandler.commitData(player);
        }
    }
}
