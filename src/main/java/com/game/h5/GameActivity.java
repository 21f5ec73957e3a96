/*
 * Hosts an HTML5 game in a full-screen activity that keeps the screen on. onCreate sets up the
 * window, reports launch and activation, measures the screen and initialises push, payment and
 * report managers, then checks the network. When online, checkNet calls initWebView, which waits 8
 * s first for referers containing "banshu". It then runs runOnUi on the UI thread to add an image
 * strip and the shared web view to a new FrameLayout, load the game URL and adjust for notched
 * portrait screens. When offline, a retry dialog that cannot be closed calls checkNet again.
 * Permission answers drive activation reporting and the camera and storage checks for taking
 * pictures, and lifecycle callbacks reach the page as sdkLifeCycle JavaScript calls.
 */
package com.game.h5;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.h5.manager.ActivityResultManager;
import com.game.h5.manager.DataReportManager;
import com.game.h5.manager.GDTReportManager;
import com.game.h5.manager.NotchScreenManager;
import com.game.h5.manager.PayManager;
import com.game.h5.manager.ThirdDataReportManager;
import com.game.h5.model.TrackEventEnum;
import com.game.sdk.utils.AndroidBug5497Workaround;
import com.game.sdk.utils.ApplicationPrefUtils;
import com.game.sdk.utils.CommonUtils;
import com.game.sdk.utils.Logger;
import com.game.sdk.utils.PermissionManager;
import com.game.sdk.utils.SDKUtil;
import com.game.sdk.utils.UserInformation;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.message.PushAgent;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("all")
public class GameActivity extends Activity{
    /**
     * Static handle to the most recent activity, assigned first thing in onCreate; getInstance
     * returns null before that. The permission, report and pay calls below read it instead of
     * this.
     */
    private static GameActivity instance;
    public static GameActivity getInstance() {
        return instance;
    }

    /**
     * One timer thread for the online-time task; onDestroy cancels it, and a cancelled Timer
     * cannot schedule again.
     */
    private final Timer timer = new Timer();
    /**
     * Created by initTimer and scheduled only by startReportOnline; a TimerTask can be scheduled
     * once, so a second startReportOnline call throws IllegalStateException.
     */
    private TimerTask taskTimeOnline;
    /**
     * Created in initTimer, which runs from onCreate on the main thread, so the timer thread's
     * messages are handled on the UI thread.
     */
    private Handler handler;
    /**
     * Offline retry dialog, non-null only while it is showing, so checkNet never stacks a second
     * one.
     */
    private AlertDialog normalDialog = null;

    //公共容器,所有的批次公用webview都用这个容器
    public ViewGroup mWebView;
    /**
     * Strip drawn at the top of the layout; addWebView gives it height 0 and notchCompat sets it
     * to the status bar height.
     */
    public ImageView mImageView;
    /* 是否强制请求权限 */
    private static boolean isForceRequestPermissions = false;
    /* 刘海屏适配需要的屏幕高度 */
    private static int resHeight;
    /**
     * Full display height from getRealMetrics on API 17 and up, including system bars; in this
     * class it and wmDefHeight are only logged.
     */
    private static int realHeight;
    private static int wmDefHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 屏幕高亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // From API 28 the window may draw into the cutout on the short edges, so in portrait the
        // game can reach into the notch area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 兼容刘海屏，全屏显示
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // 全屏显示，允许使用刘海区域
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The launch event carries the activity GUID; any JSON or report failure is only printed
        // so startup goes on.
        try {
            JSONObject reportdata = new JSONObject();
            reportdata.put("guid", UserInformation.getInstance().getActivityGUID());
            DataReportManager.getInstance(instance).reportEvent(TrackEventEnum.LAUNCH_GAME, reportdata.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before the layout is set; it may open the system permission prompt, whose answer
        // arrives later in onRequestPermissionsResult.
        initRequestPermissions();
        //屏幕
        //屏幕宽度
        int resWidth = getResources().getDisplayMetrics().widthPixels;
        //屏幕高度
        resHeight = getResources().getDisplayMetrics().heightPixels;
        // 实际屏幕宽度
        int realWidth = 0;
        // 实际屏幕高度
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getRealMetrics exists from API 17; older devices use getMetrics, which leaves out the
        // navigation bar, so realHeight then matches wmDefHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);// 不含导航栏高度
        }
        realWidth = displayMetrics.widthPixels;
        realHeight = displayMetrics.heightPixels;

        //默认显示区域尺寸
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        wmDefHeight = displayMetrics.heightPixels;

        Logger.i("NotchScreen  ResourcesMetrics:" + resWidth + "x" + resHeight + "  RealMetrics:" + realWidth + "x" + realHeight + "  Metrics:" + width +
                "x" + wmDefHeight );
        // The layout is looked up by name at runtime; addWebView later replaces this content view
        // with its own FrameLayout.
        setContentView(getResources().getIdentifier("activity_game", "layout", getPackageName()));

        // Any exception from the keyboard helper is swallowed so the game still starts.
        try{
            //键盘适配
            AndroidBug5497Workaround.assistActivity(this);
        }catch(Exception e){}

        // Starts the notch check here; its result is read later in the runnable that runOnUi posts
        // to the decor view.
        NotchScreenManager.getInstance(this).initCheckNotchScreen(this);
        ThirdDataReportManager.getInstance(this).init(UserInformation.getInstance().getReferer());

        PushAgent.getInstance(this).onAppStart();
        String deviceInfo = PushAgent.getInstance(this).getRegistrationId();
        Logger.i("umeng device_token:" + deviceInfo);
        // An empty registration id is not stored.
        if(!deviceInfo.isEmpty()){
            UserInformation.getInstance().setUmengDeviceToken(deviceInfo);
        }
        // The WeChat pay app id comes from the game.cfg properties and defaults to an empty string
        // when the key is absent.
        String wxAppId = SDKUtil.readProperties(this, "game.cfg").getProperty("WX_PAY_APPID", "");
        //初始化微信
        PayManager.getInstance().init(this, wxAppId);

        // initGame goes on to checkNet, which may already build and load the web view; initTimer
        // runs after it, and startReportOnline relies on the task it creates.
        initGame();
        initTimer();
        GDTReportManager.getInstance().initGdtInOncreate(this);
    }

    /**
     * Below API 23 permissions come with the install, so activation is reported at once. From API
     * 23 the request is reported and PermissionManager asks for its PERMISSIONS list. Activation
     * is sent here only if READ_PHONE_STATE is already held; otherwise it follows from
     * onRequestPermissionsResult or from the settings return in onActivityResult.
     */
    public void initRequestPermissions(){
        if (Build.VERSION.SDK_INT  < Build.VERSION_CODES.M) { // M => 6.0
            Logger.i("< 6.0 直接发送激活数据");
            initReportData();
        }else{
            //API_LEVEL ≥ 23 申请权限
            String[] pmsList = PermissionManager.PERMISSIONS;
            reportRequestPermissionEvent(pmsList);
            boolean granted = PermissionManager.getInstance(GameActivity.instance).requestPermissions();
            // A false result is reported at once as both phone and storage permissions granted.
            if(!granted){
                try {
                    JSONObject reportdata = new JSONObject();
                    reportdata.put("pms_phone", true);
                    reportdata.put("pms_storage", true);
                    DataReportManager.getInstance(GameActivity.instance).reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, reportdata.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Logger.i(">= 6.0 先申请权限后，发送激活数据");

            boolean lackPhonePermission = PermissionManager.getInstance(GameActivity.instance).lacksPermission(Manifest.permission.READ_PHONE_STATE);
            if (!lackPhonePermission){
                Logger.i(">= 6.0 已有权限，发送激活数据");
                initReportData();
            }
        }
    }

    /**
     * Single entry point for activation reporting, used after the permission checks and from the
     * permission callbacks.
     */
    public void initReportData(){
        DataReportManager.getInstance(this).reportActiveData();
    }

    /**
     * Builds the online-time reporter but does not start it: the TimerTask, on the timer thread,
     * posts message 1, and the handler reports online time on the UI thread. startReportOnline
     * schedules it.
     */
    @SuppressLint("HandlerLeak")
    private void initTimer() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only message 1 triggers a report; other messages go straight to the default
                // handler.
                if (msg.what == 1) {
                    DataReportManager.getInstance(GameActivity.this).reportTimeOnline();
                }
                super.handleMessage(msg);
            }
        };
        taskTimeOnline = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        };
    }

    /**
     * If the first-launch flag is "1" the stored active time is reset to "0". The login time is
     * kept in whole seconds, so 1234567 ms becomes 1234. checkNet then starts loading the game
     * when online.
     */
    private void initGame() {
        //重置 activeTime
        if(UserInformation.getInstance().getIsFirstLaunch().equals("1")){
            Logger.i("activeTime:true");
            ApplicationPrefUtils.setString(this, ApplicationPrefUtils.APP_DATA, ApplicationPrefUtils.PREFIX_ACTIVETIME, "0");
        }
        UserInformation.getInstance().setTcLoginTime(System.currentTimeMillis() / 1000);
        checkNet();
    }

    /**
     * Creates views, so the work is posted to the UI thread. The manager's dialog is created
     * first, then addWebView creates or reuses mWebView, and only then is the game URL loaded into
     * it.
     */
    private void runOnUi(){
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        //后台初始化一堆配置
                        GameWebViewManager.getInstance().createDialog(GameActivity.instance);
                        //加载webview到layout
                        addWebView();
                        //加载url到webview
                        loadUrl();
                        // API 28+ sets the notch result in a Runnable posted to the decor view, so
                        // the check is posted there too and runs after it.
                        getWindow().getDecorView().post(new Runnable() {
                            @Override
                            public void run() {
                                // notchCompat returns early in landscape, so only portrait layouts
                                // change here.
                                if (NotchScreenManager.getInstance(GameActivity.instance).isNotch()) {
                                    notchCompat();
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Called from checkNet only when online. Both the referer and its parameter are searched for
     * "banshu", and a match in either delays runOnUi by 8000 ms.
     */
    void initWebView(){
        Logger.i("开始识别是否版署包：" + UserInformation.getInstance().getRefererParam());
        // 瞧瞧是否版署包，版署包延迟8秒加载游戏
        if ( UserInformation.getInstance().getReferer().contains("banshu")
                ||UserInformation.getInstance().getRefererParam().contains("banshu")){
            Logger.i("识别到版署包! 显示8s");
            // checkNet runs on the main thread, from onCreate or the retry button, so this Handler
            // posts to the main looper.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    runOnUi();
                }
            }, 8000);
        }
        else{
            runOnUi();
        }
    }

    /**
     * Reads the hidden status_bar_height dimension by reflection. The field value in
     * com.android.internal.R$dimen is a resource id, which getDimensionPixelSize turns into
     * pixels. Any failure, such as the class being absent, leaves the result at -1.
     */
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int result = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.d("[SCREEN_DEBUG] getStatusHeight():" + statusHeight);
        return statusHeight;
    }

    /**
     * Portrait only. The web view's height becomes resHeight minus the status bar and it is pinned
     * to the bottom, while the top image takes exactly the status bar height. For example,
     * resHeight 2160 and a status bar of 80 give a 2080-pixel web view under an 80-pixel image.
     * addWebView must have run first, since both views' params are cast to
     * FrameLayout.LayoutParams.
     */
    private void notchCompat()  {
        Logger.i("==> 触发刘海屏兼容") ;

        if(isLandScreen()) {
            Logger.i("==> 横屏游戏忽略处理");
            return;
        }
        //不同刘海屏适配
        //webview底部对齐，高度去掉状态栏高度,竖屏
        FrameLayout.LayoutParams mWebViewParams = (FrameLayout.LayoutParams) mWebView
                .getLayoutParams();
        // resHeight is the resource-metrics height measured in onCreate, not the view's current
        // size.
        mWebViewParams.height =  resHeight-getStatusHeight(this);
        mWebViewParams.gravity = Gravity.BOTTOM;
        mWebView.setLayoutParams(mWebViewParams);
        // 顶部图片添加刘海图标占位
        FrameLayout.LayoutParams mImageViewParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();
        mImageViewParams.height = getStatusHeight(this);
        mImageViewParams.gravity = Gravity.TOP;
        mImageView.setLayoutParams(mImageViewParams);

    }

    /**
     * Builds a new FrameLayout with the top image added first and the web view second, so the web
     * view draws over the image. Existing mImageView and mWebView are reused, so only the first
     * call creates them, and the manager is told whether the TBS core is initialised.
     * setContentView then replaces the layout set in onCreate.
     */
    @SuppressWarnings("deprecation")
    private void addWebView() {
        Logger.i("开始添加webview");
        //容器
        FrameLayout frameLayout = new FrameLayout(getApplicationContext());

        //顶部图片: 使用的是res/drawable/image_head
        if (mImageView == null) {
            mImageView = new ImageView(this);
            Resources res = this.getResources();
            mImageView.setImageResource(res.getIdentifier("image_head", "drawable", this.getPackageName()));
        }
        FrameLayout.LayoutParams mImageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        //顶部图片初始高度为 0
        mImageViewParams.gravity = Gravity.TOP;
        // Height 0 hides the strip until notchCompat gives it the status bar height.
        mImageViewParams.height = 0;

        mImageView.setLayoutParams(mImageViewParams);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        frameLayout.addView(mImageView);

        //webview
        FrameLayout.LayoutParams mWebViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mWebViewParams.gravity = Gravity.CENTER;
        // Times only the getWebView call, for the log below.
        long time = System.currentTimeMillis();
        Logger.i("===1");
        if(mWebView == null) {
            mWebView = GameWebViewManager.getInstance().getWebView(this, QbSdk.isTbsCoreInited());
        }
        Logger.w("初始化webview时间：" + (System.currentTimeMillis() - time) + " ms");
        mWebView.setLayoutParams(mWebViewParams);
        frameLayout.addView(mWebView);
        Logger.i("mWebView added");
        GameActivity.this.setContentView(frameLayout);
    }

    /**
     * Loads the URL that GameConfig builds from the application context; reLoadUrl calls this
     * again after the phone permission answer.
     */
    private void loadUrl() {
        GameWebViewManager.getInstance().loadUrl(GameConfig.getGameInURL(getApplicationContext()));
    }

    /**
     * 是否横屏
     */
    private boolean isLandScreen() {
        // Only the requested orientation is checked, so fixed and sensor landscape count; reverse
        // landscape, or an unspecified orientation on a device turned sideways, does not.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
    
    //开始上传在线时长的定时器
    public void startReportOnline(int interval){
        // interval is in seconds: with 60 the first report runs after 50 ms and then every 60000
        // ms. interval must be positive, since a zero period makes schedule throw
        // IllegalArgumentException, and values above 2147483 overflow the int product.
        timer.schedule(taskTimeOnline, 50, interval*1000);
    }

    public void reLoadUrl(){
        loadUrl();
    }

    /**
     * Offline, it shows one retry dialog whose button calls this method again. Online, it closes
     * any dialog and moves on to initWebView, so the game loads only after a successful check.
     */
    private void checkNet() {
        boolean hasNetwork = UserInformation.getInstance().hasNetwork();
        if (!hasNetwork) {
            // If the dialog is already showing, a failed retry leaves it as it is.
            if (normalDialog == null) {
                TextView title = new TextView(GameActivity.this);
                title.setText("温馨提示");
                title.setPadding(10, 35, 10, 10);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.DKGRAY);
                title.setTextSize(18);

                TextView msg = new TextView(GameActivity.this);
                msg.setText("网络异常，请确认网络正常后重试");
                msg.setPadding(10, 35, 10, 10);
                msg.setGravity(Gravity.CENTER);
                msg.setTextColor(Color.DKGRAY);
                msg.setTextSize(16);

                // Not cancelable, so the back key and outside taps cannot close it. The positive
                // button gets a null listener here and its real one after show().
                normalDialog = new AlertDialog.Builder(GameActivity.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setView(msg)
                        .setCustomTitle(title)
                        .setPositiveButton("重试",
                                null)
                        .setCancelable(false)
                        .create();
                normalDialog.show();
                try {
                    // The title divider is looked up by name; getIdentifier returns 0 when no such
                    // id exists.
                    int dividerId = normalDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    Log.i("DEMOReload", String.valueOf(dividerId));
                    View divider = normalDialog.findViewById(dividerId);
                    // Some systems have no title divider; the retry listener is still set below.
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);

                        divider.setVisibility(View.VISIBLE);
                    }

                    // getButton returns the button only after show(), which is why styling and the
                    // listener come after it.
                    Button b = normalDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setTextColor(Color.rgb(40, 141, 254));
                    b.setTextSize(16);
                    // Replacing the button's listener after show() stops the dialog from closing
                    // itself. It closes only through checkNet's online branch.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkNet();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // Clearing the field lets a later offline check build a new dialog.
            if (normalDialog != null) {
                normalDialog.dismiss();
                normalDialog = null;
            }
            initWebView();
        }
    }

    /**
     * Schedules the launcher intent to start 50 ms from now through a one-shot PendingIntent, then
     * kills this process so the app comes back in a new one. If the AlarmManager is unavailable,
     * nothing happens and the process keeps running.
     */
    public void restartApp(){
        Intent mStartActivity = getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        int mPendingIntentId = 0;
        PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity,
                PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(mgr!=null){
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 50, mPendingIntent); //50毫秒后重新启动
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 根据播放状态,设置 webview 的透明度
     * @param isPlaying true:播放   false:暂停
     */
    public void updateAlpha(boolean isPlaying){
        // 播放时透明度为70%
        // 暂停时透明度为100%
        if(mWebView==null){
            // There is no web view before addWebView runs or after onDestroy, so nothing is
            // changed then.
            return;
        }
        if(!isPlaying) {
            mWebView.setAlpha(1.0f);
        } else {
            mWebView.setAlpha(0.7f);
        }
        // The same translucent black background is set whether the game is playing or paused.
        mWebView.setBackgroundColor(0x70000000);
    }

    //启动支付Activity
    public void startPayActivity(String payInfo, boolean isRight){
        // isRight reaches PayActivity under the key "isHidden" and payInfo under "data". The
        // activity is started from the static instance, and any failure, such as a call before
        // onCreate, is only printed.
        try{
            Bundle bundle = new Bundle();
            bundle.putString("data",payInfo);
            bundle.putBoolean("isHidden", isRight);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            intent.setClass(getInstance(), PayActivity.class);
            getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Run JavaScript Codes
     *
     * @param js js script
     */
    @SuppressWarnings("all")
    private void evaluateJS(String js) {
        // All lifecycle notices go through here as javascript: URLs that call sdkLifeCycle with
        // the event name.
        GameWebViewManager.getInstance().evaluateJS(js);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a press, with repeat count 0, opens the exit dialog. super is
        // skipped for it, so the default back handling does not run, while repeats from a held key
        // do reach super.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode==KeyEvent.KEYCODE_HOME)
                && event.getRepeatCount() == 0) {
            new ExitDialog(this).show(); // 退出确认弹窗
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Logger.i("onDestroy");
        // The page is told first, while the web view still exists. Its content is then blanked,
        // its history cleared and the view destroyed, the timer stopped and the active time saved
        // before the process ends.
        this.evaluateJS("javascript:sdkLifeCycle(\"destroy\")");
        if (mWebView != null) {
            GameWebViewManager.getInstance().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            GameWebViewManager.getInstance().clearHistory();
            GameWebViewManager.getInstance().destroy();
            mWebView = null;
        }
        timer.cancel();

        UserInformation.getInstance().setActiveTime(this);
        //强退进程
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to ActivityResultManager first. Code 1100 is the one passed to
        // showPermissionDialog for the phone permission, so coming back from settings runs the
        // request again and reports activation when requestPermissions returns false.
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
        Logger.i("[Platform] onActivityResult(),requestCode:" + requestCode +",resultCode:" + resultCode);
        //权限设置页面返回
        if (requestCode == 1100){
            boolean needRequestPermissions = PermissionManager.getInstance(GameActivity.instance).requestPermissions();
            if(!needRequestPermissions){
                Logger.i("onActivityResult 已有权限，发送激活数据");
                initReportData();
            }
        }
    }

    public void sqLoadUrl(Activity activity, String url, String title, Bundle bundle){
        // Does nothing for a null activity or a null or empty url.
        if(activity==null){
            return;
        }
        //提取url内容
        if (TextUtils.isEmpty(url))
            return;
        //跳转到webview的activity显示
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (bundle != null) {
            // Bundle extras are added after url and title, so a bundle key named "url" or "title"
            // replaces them.
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("LifeCycle: onResume");
        this.evaluateJS("javascript:sdkLifeCycle(\"resume\")");

        ThirdDataReportManager.getInstance(this).onResume();
        // Each resume reports an app start to GDT and polls PayManager for a pay result; onPause
        // pauses that polling again.
        GDTReportManager.getInstance().reportAppStart(this);
        PayManager.getInstance().getPayResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i("LifeCycle: onPause");
        this.evaluateJS("javascript:sdkLifeCycle(\"pause\")");
        ThirdDataReportManager.getInstance(this).onPause();
        PayManager.getInstance().pausePayResult();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("LifeCycle: onRestart");
        this.evaluateJS("javascript:sdkLifeCycle(\"restart\")");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i("Platform onRequestPermissionResult()，requestCode："  + requestCode + ",\n" +
                " permissions:" + Arrays.toString(permissions) + ",\n" +
                " grantResults:" + Arrays.toString(grantResults));
        List<String> permissionList = Arrays.asList(permissions);
        if(requestCode == ImageSelectHelper.REQUEST_CAMERA_PERMISSIONS){
            /* 上传图片相机的权限 */
            int index1 = permissionList.indexOf(Manifest.permission.CAMERA);
            int index2 = permissionList.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The camera check comes first; the storage branch runs only when CAMERA was not part
            // of this request.
            if(index1>=0){
                /* 授权了摄像机功能 */
                if(grantResults.length > 0 && grantResults[index1]==PackageManager.PERMISSION_GRANTED){
                    // Storage is checked again directly rather than read from grantResults, so
                    // storage granted earlier also counts.
                    if(ContextCompat.checkSelfPermission(GameActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                        GameWebViewManager.getInstance().takePicture();
                    }else{
                        // Storage was refused beside the camera, so the page is answered with null.
                        GameWebViewManager.getInstance().onReceiveValue(null);
                    }
                }
                /* 拒绝了摄像机功能 权限被拒绝后，再次弹出。 */
                else{
                    // When no rationale should be shown, the user is pointed to the settings
                    // dialog; otherwise the waiting callback is answered with null.
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(
                            GameActivity.instance, Manifest.permission.CAMERA)){
                        PermissionManager.getInstance(GameActivity.instance)
                                .showPermissionDialog(GameActivity.instance,"相机权限是用于拍照上传图片到客服的必要权限",ImageSelectHelper.REQUEST_PERMISSION_SETTINGS);
                    }else{
                        GameWebViewManager.getInstance().onReceiveValue(null);
                    }
                }
            }else if(index2>=0){
                /* 拍摄存储功能授予 */
                if(grantResults.length > 0 && grantResults[index2]==PackageManager.PERMISSION_GRANTED){
                    // The picture is taken only when the camera is held as well.
                    if(ContextCompat.checkSelfPermission(GameActivity.instance, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
                        CommonUtils.showToast(GameActivity.instance,"拍照/存储权限已开启！");
                        GameWebViewManager.getInstance().takePicture();
                    }
                }else{
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(
                            GameActivity.instance, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        PermissionManager.getInstance(GameActivity.instance).showPermissionDialog(GameActivity.instance,"存储权限是用于保存拍照的图片",ImageSelectHelper.REQUEST_PERMISSION_SETTINGS);
                    }else{
                        GameWebViewManager.getInstance().onReceiveValue(null);
                    }
                }
            }
        }

        /* 读取IMEI权限上报 */
        if(requestCode == PermissionManager.REQUEST_CODE){
            boolean permissionResult = false;
            /* api>= 6.0 targetsdk >=23 之后版本处理*/
            if(permissions.length > 0){
                boolean sendData = false;
                /* IMEI权限加入检测列表 返回是否有该权限 */
                int index1 = permissionList.indexOf(Manifest.permission.READ_PHONE_STATE);
                if (index1 >= 0){
                    /* 授权了IMEI权限 */
                    if(grantResults.length > 0 && grantResults[index1]==PackageManager.PERMISSION_GRANTED){
                        Logger.i("读取IMEI权限已授权！IMEI:" + UserInformation.getInstance().getImei());
                        permissionResult = true;
                        sendData = true;
                    }else{
                        Logger.i("读取IMEI权限被拒绝！");
                        /* 强制限制权限 */
                        if (isForceRequestPermissions){
                            if(!ActivityCompat.shouldShowRequestPermissionRationale(
                                    GameActivity.instance, Manifest.permission.READ_PHONE_STATE)){
                                // Code 1100 brings the user back through onActivityResult, which
                                // requests again.
                                PermissionManager.getInstance(GameActivity.instance)
                                        .showPermissionDialog(GameActivity.instance,
                                                "读取设备识别码是必要的权限，如不授予该权限将无法正常游戏哦。",1100);
                            }else{
                                AlertDialog.Builder dialog = new AlertDialog.Builder(GameActivity.instance, AlertDialog.THEME_HOLO_LIGHT);
                                dialog.setTitle("权限提示");
                                dialog.setMessage("读取设备识别码是必要的权限，如不授予该权限将无法正常游戏哦！");
                                dialog.setCancelable(false);
                                dialog.setPositiveButton("继续允许权限", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Runs the whole request path again, including the request
                                        // report.
                                        initRequestPermissions();
                                    }
                                });
                                dialog.show();
                            }
                        }else{
                            sendData = true;
                        }
                    }
                }else{
                    /* IMEI权限为初始未授予，默认为已授予 */
                    Logger.i("未申请读取IMEI权限，默认已授权！IMEI:");
                    permissionResult = true;
                    sendData = true;
                }
                /* 激活 */
                if(GameActivity.instance != null && sendData){
                    Logger.i("api>= 6.0 ,targetSDK >= 6.0 ，发送激活数据");
                    reLoadUrl();
                    initReportData();
                    GDTReportManager.getInstance().reportAppStart(this);
                }
            }else{
                /* targetSDK < 6.0 处理 */
                if(GameActivity.instance != null){
                    Logger.i("api>= 6.0 ,targetSDK < 6.0 ，permissions.length = 0,发送激活数据");
                }
                permissionResult = true;
            }
            // The result event is sent whether or not activation was. pms_storage is always true,
            // and pms_phone is false only when READ_PHONE_STATE was in the request and refused.
            try {
                JSONObject reportdata = new JSONObject();
                reportdata.put("pms_phone", permissionResult);
                reportdata.put("pms_storage", true);
                DataReportManager.getInstance(GameActivity.instance).reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, reportdata.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The permissions argument is not used; the event goes out with an empty payload.
     */
    protected void reportRequestPermissionEvent(String[] permissions){
        Logger.i("[Platform] => reportRequestPermissionEvent");
        try{
            DataReportManager.getInstance(GameActivity.instance).reportEvent(TrackEventEnum.SDK_INVOKE_PERMISSION,"");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
