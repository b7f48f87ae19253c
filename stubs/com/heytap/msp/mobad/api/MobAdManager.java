// Stand-in for the OPPO ad SDK (an ad service, not rebuilt here): init succeeds, and every load
// answers on the main looper, with success unless a test has put the position id in FAILING_IDS.
package com.heytap.msp.mobad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import com.heytap.msp.mobad.api.listener.IInitListener;

import java.util.function.BiConsumer;

public class MobAdManager {
    public static final Set<String> FAILING_IDS = new HashSet<>();
    private static final MobAdManager INSTANCE = new MobAdManager();

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        post(() -> {
            if (appId.isEmpty()) listener.onFailed("app id is empty");
            else listener.onSuccess();
        }, 0);
    }

    public static void post(Runnable task, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(task, delay);
    }

    public static void load(String posId, Runnable success, BiConsumer<Integer, String> failure) {
        post(() -> {
            if (FAILING_IDS.contains(posId)) failure.accept(40100, "no ad for " + posId);
            else success.run();
        }, 0);
    }

    /** A plain placeholder over the whole activity standing for the ad; a tap on it is a click. */
    public static View showAdView(Activity activity, String text, View.OnClickListener onClick) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF1565C0);
        view.setOnClickListener(onClick);
        activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
        return view;
    }
}
