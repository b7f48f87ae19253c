/*
 * Runs the game activity against the game-centre SDK stub and checks login, real-name and
 * user-info calls, the quit flow, and product sync into the store plist. It also covers purchases
 * and the network-loss dialog. startGame waits until both login and product sync have logged
 * success, and most tests build on that state. Static stub switches such as loginFails, payCode
 * and verifiedInfo choose the answer each SDK call gets. Pending purchases are read back from the
 * OPPO_IAP_ORDER string set.
 */
package com.fenvabex.liboppogame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvabex.AppTestBase;
import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.SPUtils;
import com.nearme.game.sdk.GameCenterSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import wj.game.GameActivity;
import wj.utils.WJUtils;

public class OPPOGameTest extends AppTestBase {
    /**
     * Kept so tests can recreate or destroy the same activity they started.
     */
    private ActivityController<GameActivity> game;

    /** Answers of the game-centre calls, as the game would keep them. */
    private static class Answer implements OPPOGameCenter.LoginLisenter, OPPOGameCenter.VerifiedLisenter {
        /**
         * Holds only the latest answer; each call overwrites it, so a test reads it right after
         * idling the call's answer through.
         */
        String result;

        @Override
        public void onSuccess(String result) {
            this.result = result;
        }

        @Override
        public void onSuccess(int result) {
            // Numeric answers become text so one assertion shape covers both listener kinds, e.g.
            // a real-name age of 18 becomes "18".
            this.result = String.valueOf(result);
        }

        @Override
        public void onFailure(String resultMsg, int resultCode) {
            // Failures keep just the code, as "failed 1003" for a refused login.
            result = "failed " + resultCode;
        }
    }

    private GameActivity startGame() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        // Both logs must appear exactly once; waiting on login alone could let a test run before
        // the product sync that writes the plist and prices.
        waitFor(() -> logged("login success") == 1 && logged("sync product info success") == 1);
        return game.get();
    }

    private static AbstractGameIapModule iap() {
        return ModuleProvider.get().getGameModule(AbstractGameIapModule.class);
    }

    private static Set<String> savedOrders() {
        // Each pending order is a JSON string; the purchase tests count them and parse one to
        // reach its order_no and notify URL.
        return SPUtils.getInstance().getStringSet("OPPO_IAP_ORDER");
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling at 0 runs the handler work the click posted, such as a retried login or a new
        // dialog.
        idleFor(0);
    }

    @Test
    public void loginReportsToListener() throws Exception {
        OPPOGameCenter center = OPPOGameCenter.getInstance(startGame());
        Answer answer = new Answer();
        center.login(answer);
        idleFor(0);
        // The stub's login answer is JSON carrying a token and an ssoid.
        assertTrue(new JSONObject(answer.result).has("ssoid"));
        // From here every stub login fails with code 1003, which Answer records as "failed 1003".
        GameCenterSDK.loginFails = true;
        center.login(answer);
        idleFor(0);
        assertEquals("failed 1003", answer.result);
    }

    @Test
    public void failedLoginAtStartOffersRetryAndQuit() {
        // A login that fails at start is expected to raise a dialog with retry and quit buttons.
        GameCenterSDK.loginFails = true;
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idleFor(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Retry logs a second login start and, since the stub still fails, raises a new dialog
        // instead of reusing the old one.
        assertEquals(2, logged("start login"));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        // After recreation the retry dialog must be shown over the new activity, not the destroyed
        // one.
        game.recreate();
        idleFor(0);
        again = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's context wraps the activity, so its base context is the one compared.
        assertSame(game.get(), ((ContextWrapper) again.getContext()).getBaseContext());
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.get().isFinishing());
    }

    @Test
    public void verifiedInfoIsNumberOrFailure() throws Exception {
        OPPOGameCenter center = OPPOGameCenter.getInstance(startGame());
        Answer answer = new Answer();
        center.getVerifiedInfo(answer);
        idleFor(0);
        assertEquals("18", answer.result);
        // A non-numeric real-name answer ends in onFailure with code -1, recorded as "failed -1".
        GameCenterSDK.verifiedInfo = "adult";
        center.getVerifiedInfo(answer);
        idleFor(0);
        assertEquals("failed -1", answer.result);
    }

    @Test
    public void userInfoUsesTokenAndSsoidOfLogin() throws Exception {
        OPPOGameCenter center = OPPOGameCenter.getInstance(startGame());
        Answer login = new Answer();
        Answer user = new Answer();
        center.login(login);
        idleFor(0);
        center.getUserInfos(user);
        idleFor(0);
        // The stub answers user info only for the current token and echoes the given ssoid, so a
        // match shows the login's token and ssoid were passed on.
        assertEquals(new JSONObject(login.result).getString("ssoid"), new JSONObject(user.result).getString("ssoid"));
    }

    @Test
    public void quitRequestOpensExitWindowThenClosesApp() throws Exception {
        GameActivity activity = startGame();
        // With the custom exit window in use, back goes through the SDK exit, which the stub
        // confirms after a post; the game receives message 16 and the activity then finishes.
        activity.onBackPressed();
        idleFor(0);
        assertTrue(WJUtils.MESSAGES.contains("16:"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitWithoutCustomExitWindowClosesAppAtOnce() throws Exception {
        GameActivity activity = startGame();
        ModuleProvider.get().getGameModule(MainModule.class).setUseCustomExitWindow(false);
        // Without the custom exit window back finishes at once, with no idle and no message to the
        // game.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(WJUtils.MESSAGES.isEmpty());
    }

    @Test
    public void productSyncWritesPlist() throws Exception {
        // startGame has already waited for the sync, so the plist under files/store is written by
        // now.
        File plist = new File(startGame().getFilesDir(), "store/productInfo.plist");
        String text = new String(Files.readAllBytes(plist.toPath()), "UTF-8");
        assertTrue(text.contains("<string>coins_100</string>"));
        assertTrue(text.contains("<string>￥6.00</string>"));
        assertTrue(text.contains("<string>￥18.00</string>"));
    }

    @Test
    public void productSyncErrorKeepsPlist() throws Exception {
        // An unknown channel makes the product sync answer with an error.
        setMetaData("FENVABEX_CHANNEL", "unknown");
        File plist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store/productInfo.plist");
        // The plist is written with "old" before launch so the test can see that a failed sync
        // leaves it untouched.
        plist.getParentFile().mkdirs();
        Files.write(plist.toPath(), "old".getBytes());
        Robolectric.buildActivity(GameActivity.class).setup();
        waitFor(() -> logged("server callback error") == 1);
        assertEquals("old", new String(Files.readAllBytes(plist.toPath())));
    }

    @Test
    public void paidPurchaseIsConfirmedAndDelivered() throws Exception {
        startGame();
        // payCode 0 makes the stub post the notice to the order's notify URL and then report
        // success.
        GameCenterSDK.payCode = 0;
        iap().purchase("coins_100");
        // The second purchase starts while the first is still pending and only gets the
        // in-progress toast.
        iap().purchase("coins_100");
        assertEquals("支付中，请稍后...", ShadowToast.getTextOfLatestToast());
        // Delivery reaches the game as message 11 followed by the product id.
        waitFor(() -> WJUtils.MESSAGES.contains("11:coins_100"));
        assertEquals("购买成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Success is tracked once though purchase was called twice, and the settled order leaves
        // no pending entry.
        assertEquals(1, logged("track payment_success [oppo, coins_100, 600, cn]"));
        assertTrue(savedOrders().isEmpty());
    }

    @Test
    public void unpaidCancelledAndRefusedPurchasesFail() throws Exception {
        startGame();
        // payCode keeps its default, UNPAID (1010), so this purchase fails with that code and its
        // order stays saved for a later check.
        iap().purchase("coins_100");
        waitFor(() -> logged("track payment_failed [oppo, 1010") == 1);
        assertEquals(1, savedOrders().size());
        // 1004 is the stub's cancel code and is tracked as a cancel rather than a failure.
        GameCenterSDK.payCode = 1004;
        iap().purchase("coins_100");
        waitFor(() -> logged("track payment_cancle") == 1);
        // An id the store does not have fails with code -5 and error code 2.
        iap().purchase("unknown");
        waitFor(() -> logged("track payment_failed [oppo, -5, error code :2]") == 1);
        // None of the three purchases delivered coins.
        assertFalse(WJUtils.MESSAGES.contains("11:coins_100"));
    }

    @Test
    public void unfinishedPaidOrderIsDeliveredOnCheck() throws Exception {
        startGame();
        // Both purchases fail as unpaid, leaving two pending orders, one per product.
        iap().purchase("no_ads");
        waitFor(() -> logged("track payment_failed") == 1);
        iap().purchase("coins_100");
        waitFor(() -> logged("track payment_failed") == 2);
        JSONObject paid = null;
        // The set has no defined order, so the coins order is picked out by its product id.
        for (String order : savedOrders()) {
            if (order.contains("coins_100")) paid = new JSONObject(order);
        }
        // The payment platform's late notice that the coins were paid.
        boolean[] notified = {false};
        // Uses the body shape the stub's doSinglePay sends: the saved order's order_no and amount
        // 600.
        HttpUtils.getInstance().post("notify", paid.getJSONObject("order").getString("notifyUrl"),
                new HttpRequest.ClientBuilder().addBodyParams(new JSONObject().put("order_no", paid.getString("order_no"))
                        .put("amount", 600).toString()).build(), new StringCallback() {
                    @Override
                    public void onSuccess(String result) {
                        notified[0] = true;
                    }

                    @Override
                    public void onFailure(Throwable t) {
                    }
                });
        // The check must not start before the notice has been answered.
        waitFor(() -> notified[0]);

        // Checking pending orders delivers the paid coins and logs state = 1 without a success
        // dialog. Only that order is dropped; the unpaid no_ads order stays pending.
        iap().checkUnFinishOrders();
        waitFor(() -> WJUtils.MESSAGES.contains("11:coins_100") && logged("state = 1") == 1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, savedOrders().size());
        assertTrue(savedOrders().iterator().next().contains("no_ads"));
    }

    @Test
    public void casualGamesPageOpens() throws Exception {
        startGame();
        // The counter is static and never reset by the stub, so the test compares against its
        // value before the call.
        int opened = GameCenterSDK.leisurePagesOpened;
        iap().showCasualGamesPage();
        assertEquals(opened + 1, GameCenterSDK.leisurePagesOpened);
    }

    @Test
    public void lostNetworkAsksToRetryUntilBack() throws Exception {
        GameActivity activity = startGame();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast makes the app see itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Retrying while still offline must bring up a fresh dialog.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());

        // Restoring the network and broadcasting closes the open dialog without a click.
        shadowOf(cm).setActiveNetworkInfo(connected);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertFalse(again.isShowing());

        // After destroy, a further offline broadcast must not raise a new dialog; the latest
        // dialog is still the one from before.
        game.destroy();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleFor(0);
        assertSame(again, ShadowAlertDialog.getLatestAlertDialog());
    }
}
