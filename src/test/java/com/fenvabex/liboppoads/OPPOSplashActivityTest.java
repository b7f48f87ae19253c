/*
 * Drives the splash activity through its launch paths under Robolectric and checks which ad is
 * shown, when the splash finishes, and that the game activity is started exactly once.
 * MobAdManager's main-looper posts supply the ad SDK's answers. A cold start shows the SDK splash.
 * When that load fails it falls back to a native splash with a countdown, and it goes straight to
 * the game when both loads fail or FENVABEX_SPLASH_AD is false. Other tests cover a clicked
 * splash, the phone-state prompt below Android 10, the hot-start back splash that starts no game,
 * and the prompt interval fetched from the server.
 */
package com.fenvabex.liboppoads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvabex.AppTestBase;
import com.fenvabex.utils.SPUtils;
import com.heytap.msp.mobad.api.MobAdManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import wj.game.GameActivity;

public class OPPOSplashActivityTest extends AppTestBase {

    private static ActivityController<OPPOSplashActivity> launch() {
        return Robolectric.buildActivity(OPPOSplashActivity.class).setup();
    }

    /**
     * getNextStartedActivity takes the oldest queued start off Robolectric's queue, so the first
     * call must be the game and the second must find nothing; a splash that opened the game twice
     * fails here.
     */
    private static void assertGameOpenedOnce(Activity splash) {
        assertTrue(splash.isFinishing());
        assertEquals(GameActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /**
     * The ad stubs add their views with addContentView, which appends to the content frame, so the
     * last child is the view shown on top.
     */
    private static TextView topView(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (TextView) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void coldStartShowsSdkSplashThenOpensGameOnce() {
        OPPOSplashActivity splash = launch().get();
        // Stub loads answer on the main looper at delay 0, so by 1000 ms the splash view is up.
        // SplashAd dismisses it 3000 ms after it appears, so the splash is still open here and
        // done after the further 3000 ms.
        idleFor(1000);
        assertEquals("Splash ad " + OPPOIds.SDK_SPLASH, topView(splash).getText().toString());
        assertFalse(splash.isFinishing());
        idleFor(3000);
        assertGameOpenedOnce(splash);
    }

    @Test
    public void failedSdkSplashFallsBackToNativeSplashCountdown() {
        // A listed position id makes MobAdManager.load call the failure callback with code 40100
        // instead of showing the SDK splash.
        MobAdManager.FAILING_IDS.add(OPPOIds.SDK_SPLASH);
        OPPOSplashActivity splash = launch().get();
        idleFor(1000);
        TextView title = splash.findViewById(R.id.native_title);
        TextView skip = splash.findViewById(R.id.native_close);
        assertEquals("Native ad " + OPPOIds.NATIVE_SPLASH, title.getText().toString());
        // The skip label starts at 5 and counts down once a second, so it reads 4 after one more
        // second.
        assertEquals("跳过 5", skip.getText().toString());
        idleFor(1000);
        assertEquals("跳过 4", skip.getText().toString());
        skip.performClick();
        // Idling 6000 ms after the skip outlasts the remaining countdown, so a countdown end that
        // also opened the game would show up as a second start.
        idleFor(6000);
        assertGameOpenedOnce(splash);
    }

    @Test
    public void failedNativeSplashOpensGame() {
        MobAdManager.FAILING_IDS.add(OPPOIds.SDK_SPLASH);
        // With both ids failing there is no ad to show, and the game must open within the first
        // second.
        MobAdManager.FAILING_IDS.add(OPPOIds.NATIVE_SPLASH);
        OPPOSplashActivity splash = launch().get();
        idleFor(1000);
        assertGameOpenedOnce(splash);
    }

    @Test
    public void disabledSplashOpensGameAtOnce() {
        // With the splash turned off the game is expected within 300 ms, well before an SDK splash
        // could run its 3000 ms.
        setMetaData("FENVABEX_SPLASH_AD", "false");
        OPPOSplashActivity splash = launch().get();
        idleFor(300);
        assertGameOpenedOnce(splash);
    }

    @Test
    public void clickedSplashEndsOnReturn() {
        ActivityController<OPPOSplashActivity> controller = launch();
        idleFor(1000);
        // A tap on the SDK splash sets SplashAd's clicked flag, so its 3000 ms dismiss never fires
        // and the splash keeps waiting.
        topView(controller.get()).performClick();
        idleFor(5000);
        assertFalse(controller.get().isFinishing());
        // Pausing and resuming stands for the user coming back from the clicked ad; only then does
        // the splash hand over to the game.
        controller.pause().resume();
        assertGameOpenedOnce(controller.get());
    }

    @Test
    public void permissionPromptBelowAndroid10AtMostOncePerInterval() {
        // Build.VERSION_CODES.P is API 28, below Android 10 (API 29), where the splash is expected
        // to ask for READ_PHONE_STATE on launch.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            OPPOSplashActivity first = launch().get();
            assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                    shadowOf(first).getLastRequestedPermission().requestedPermissions);
            // Drops any start queued from the first launch so the check on the second launch sees
            // only its own.
            shadowOf(first).getNextStartedActivity();
            OPPOSplashActivity second = launch().get();
            // The second launch falls inside the prompt interval, so no permission request is
            // made.
            assertNull(shadowOf(second).getLastRequestedPermission());
            idleFor(4000);
            assertGameOpenedOnce(second);
        } finally {
            // Restored in finally so a failed assertion cannot leave the static SDK level at 28
            // for later tests.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void hotStartShowsBackSplashAndFinishesWithoutGame() {
        // The isHotSplash extra selects the back splash position instead of the cold-start one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OPPOSplashActivity.class)
                .putExtra("isHotSplash", true);
        OPPOSplashActivity splash = Robolectric.buildActivity(OPPOSplashActivity.class, intent).setup().get();
        idleFor(1000);
        assertEquals("Splash ad " + OPPOIds.SDK_BACK_SPLASH, topView(splash).getText().toString());
        idleFor(3000);
        assertTrue(splash.isFinishing());
        // A hot splash finishes back to whatever was under it and starts nothing.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void promptIntervalComesFromServer() throws Exception {
        launch();
        // The interval arrives in the background and is stored under oppo_phone_interval; the test
        // waits until the server's value, 24, is there.
        waitFor(() -> SPUtils.getInstance().getInt("oppo_phone_interval", 0) == 24);
    }

    @Test
    public void otherActKeepsStoredInterval() throws Exception {
        setMetaData("FENVABEX_CHANNEL", "unknown");
        // With an unknown channel the fetch fails and logs the error once; the interval stored
        // before launch, 12, must stay as it was.
        SPUtils.getInstance().put("oppo_phone_interval", 12);
        launch();
        waitFor(() -> logged("oppo get phone interval error:unknown channel") == 1);
        assertEquals(12, SPUtils.getInstance().getInt("oppo_phone_interval", 0));
    }
}
