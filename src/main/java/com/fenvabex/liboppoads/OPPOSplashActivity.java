/*
 * Launch screen that initialises the mobile ad SDK, shows a splash ad and then hands off to the
 * game activity. On a cold start it may first ask for the phone-state permission, limited to once
 * per interval in hours that is cached in SPUtils and refreshed from a server on each launch. When
 * the isHotSplash extra is set, it only shows a back-to-app splash and finishes. On the cold path,
 * splash choice follows the AdManager rules, the SDK splash falls back to the native splash on
 * failure, and a dismissal or failure of either ends in startGameActivity.
 */
package com.fenvabex.liboppoads;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInitListener;
import com.heytap.msp.mobad.api.params.NativeAdvanceContainer;
import com.fenvabex.ads.manager.AdManager;
import com.fenvabex.ads.manager.SplashRulesBean;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.GameUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OPPOSplashActivity extends Activity {
    private static final int NOT_NOTICE = 2;
    private static final String[] OPPO_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};
    private NativeAdvanceContainer mContainer;
    private OPPOGenFullScreenAd sdkSplash;

    protected static final String SDK = "SDK";
    protected static final String NATIVE = "NATIVE";

    /**
     * Hours that must pass between permission prompts. It starts from the cached value and is
     * replaced when the server replies.
     */
    private int phoneInterval;
    private final String PHONE_URL = "http://ads.example/ad_management/app/phone_interval";

    /**
     * Countdown handed to the native splash, overwritten from the splash rules before use.
     */
    private long skipTime = 5000;
    /**
     * Makes startGameActivity launch the game and finish only once, even if several splash
     * callbacks reach it.
     */
    private boolean isStartGame = false;

    public void initOPPOAd() {
        InitParams params = new InitParams.Builder()
            .build();
        // The init result is only logged, and the splash decision below does not wait for it.
        MobAdManager.getInstance().init(this, OPPOIds.APPID, params, new IInitListener() {
            @Override
            public void onSuccess() {
                LogUtils.D("oppo init success");
            }

            @Override
            public void onFailed(String msg) {
                LogUtils.D("oppo init failed = " + msg);
            }
        });

        // The splash decision runs 300 ms later on the calling thread's looper, whether or not
        // init has reported back.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AdManager.get().isEnableSplashAd()) {
                    createSplash();
                } else {
                    LogUtils.D("splash ad unenable.");
                    startGameActivity();
                }
            }
        }, 300);

    }

    /**
     * Fetches the interval for this build's channel. When act is 1, the new value goes into the
     * field and into SPUtils for later launches. Any other act, or malformed JSON, leaves both
     * unchanged and is only logged. Because the request is asynchronous, requetPermission in the
     * same onCreate may still use the cached value.
     */
    private void getPhoneInterval() {
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))
                .build();
        HttpUtils.getInstance().get("oppo_phone", PHONE_URL, request, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.E("oppo get phone interval error:" + throwable);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getInt("act") == 1) {
                        phoneInterval = obj.getJSONObject("data").getInt("phoneInterval");
                        SPUtils.getInstance().put("oppo_phone_interval", phoneInterval);
                    } else {
                        LogUtils.E("oppo get phone interval error:" + obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.E("json error :" + e);
                }
            }
        });
    }

    protected void hideBottomUIMenu() {
        // API 12 to 18 hides the bars without stickiness; API 19 and later uses sticky immersive
        // flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 28 and later, the layout is allowed to extend into a short-edge display cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        setContentView(R.layout.activity_oppo_splash);
        mContainer = findViewById(R.id.adContainer);
        // Read before the network request, so requetPermission has a value even if the server
        // never answers.
        phoneInterval = SPUtils.getInstance().getInt("oppo_phone_interval", 48); //两天
        getPhoneInterval();

        // A hot start shows only the back-to-app splash and finishes on dismiss or failure,
        // without initialising the SDK here or launching the game.
        if (getIntent().getBooleanExtra("isHotSplash", false)) {
            OPPOGenFullScreenAd splash = new OPPOGenFullScreenAd(this, OPPOIds.SDK_BACK_SPLASH, new OnSplashLisenter() {
                @Override
                public void onDismiss() {
                    finish();
                }
                @Override
                public void onFailed() {
                    finish();
                }
            });
            splash.showSplash();
        } else {
            // Below API 29 the rate-limited permission flow runs first; on 29 and later the SDK is
            // initialised directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                requetPermission();
            } else {
                initOPPOAd();
            }
        }


    }

    private void requetPermission() {
        long currenttime = new Date().getTime();
        // The interval in hours is converted to milliseconds. With the default 48, that is
        // 48*60*60*1000 = 172,800,000 ms, so a prompt stored less than two days ago goes straight
        // to init. The trailing 1000L does the last multiplication in long. With no stored time,
        // the default 0 makes the difference the whole current time, so the prompt path is
        // checked.
        if (currenttime - SPUtils.getInstance().getLong("oppo_request_permission_time", 0L) < phoneInterval * 60 * 60 * 1000L) {
            LogUtils.D("not requetPermission...");
            initOPPOAd();
        } else {
            // If either permission is missing, phone state is requested and the prompt time is
            // saved; SDK init then waits for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, OPPO_PERMISSIONS, 1);
                LogUtils.D("requetPermission...");
                SPUtils.getInstance().put("oppo_request_permission_time", currenttime);
            } else {
                initOPPOAd();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NOT_NOTICE) initOPPOAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideBottomUIMenu();
    }

    private void createSplash() {
        // Registers default rules (SDK first, countdown 5) with AdManager, then follows whatever
        // priority getSplashRules returns. Any other value shows no splash.
        SplashRulesBean bean = new SplashRulesBean();
        bean.setSplashPriority(SDK);
        bean.setSplashCountdown(5);
        AdManager.get().setDefaultSplashRules(bean);

        String priority = AdManager.get().getSplashRules().getSplashPriority();
        switch (priority) {
            case SDK:
                createAndShowSDKSplash();
                break;
            case NATIVE:
                createAndShowNativeSplash();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Init runs whatever the grant results are, so a denial still continues to the splash.
        initOPPOAd();
    }

    private void createAndShowNativeSplash() {
        // Taken from the splash rules; under the defaults set in createSplash this is 5.
        skipTime = AdManager.get().getSplashRules().getSplashCountdown();
        new OPPONatFullScreenAd(this, mContainer, skipTime, OPPOIds.NATIVE_SPLASH,
                new OnSplashLisenter() {
                    @Override
                    public void onDismiss() {
                        LogUtils.D("onDismiss");
                        startGameActivity();
                    }
                    @Override
                    public void onFailed() {
                        LogUtils.D("onFailed");
                        startGameActivity();
                    }
                });
    }

    private void createAndShowSDKSplash() {
        sdkSplash = new OPPOGenFullScreenAd(this, OPPOIds.SDK_SPLASH, new OnSplashLisenter() {
            @Override
            public void onDismiss() {
                startGameActivity();
                LogUtils.D("onDismiss");
            }
            @Override
            public void onFailed() {
                LogUtils.D("onFailed");
                // A failed SDK splash falls back to the native splash instead of going straight to
                // the game.
                createAndShowNativeSplash();
            }
        });
        sdkSplash.showSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive flags are reapplied on resume as well as on start, since returning to the
        // activity can bring the system bars back.
        hideBottomUIMenu();
        if (sdkSplash != null) {
            sdkSplash.showClickAfter();
        }
    }

    private void startGameActivity() {
        if (!isStartGame) {
            isStartGame = true;
            GameUtils.startAppActivity(this);
            finish();
        }
    }
}
