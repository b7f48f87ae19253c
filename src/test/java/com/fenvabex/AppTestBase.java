/*
 * Before each test it starts a MakerServer and points the fenvabex.server property at it, so every
 * HttpUtils request goes there. After the test it stops the server and clears the property. The
 * SDK classes' static test switches, the recorded messages and three singletons are reset, so each
 * test starts from the same state. Helpers edit meta-data, advance the main looper and count
 * library log lines.
 */
package com.fenvabex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.fenvabex.liboppogame.OPPOGameCenter;
import com.fenvabex.liboppogame.OPPOPay;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;
import com.heytap.msp.mobad.api.MobAdManager;
import com.nearme.game.sdk.GameCenterSDK;

import example.server.MakerServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import wj.utils.WJUtils;

/**
 * Each test runs against a fresh replacement server, with fresh singletons and stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private MakerServer server;

    @Before
    public void startServer() throws Exception {
        server = new MakerServer();
        System.setProperty("fenvabex.server", server.url());
        WJUtils.MESSAGES.clear();
        MobAdManager.FAILING_IDS.clear();
        GameCenterSDK.loginFails = false;
        GameCenterSDK.verifiedInfo = "18";
        GameCenterSDK.payCode = GameCenterSDK.UNPAID;
        // With sInstance null, the next ModuleProvider.get() rebuilds the modules from the
        // meta-data the test has set.
        ReflectionHelpers.setStaticField(ModuleProvider.class, "sInstance", null);
        ReflectionHelpers.setStaticField(OPPOGameCenter.class, "gameCenter", null);
        ReflectionHelpers.setStaticField(OPPOPay.class, "pay", null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("fenvabex.server");
    }

    protected static void setMetaData(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // Writes into the package info that MetaDataUtils reads; static values already read, such
        // as those in OPPOIds, keep their old value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    protected static void idleFor(long millis) {
        // Runs the main-looper tasks due within this time: idleFor(0) runs only those due now,
        // while idleFor(10000) also runs a task posted with a ten-second delay.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds: HTTP answers come from other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; the assertion then fails if the
        // condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static long logged(String text) {
        // Counts entries under the library tag whose message contains the text, so one line that
        // matches twice counts once.
        return ShadowLog.getLogsForTag(LogUtils.TAG).stream().filter(l -> l.msg.contains(text)).count();
    }
}
