/*
 * Connects the shared in-app purchase module to the pay and game-center wrappers and to network
 * monitoring. On activity creation it builds the OPPOPay singleton, which syncs the product list.
 * It then starts the login flow and registers a network receiver, which it unregisters on destroy.
 * A purchase runs doPurchase, then OPPOPay.getOrder, the SDK payment and a server query. The
 * result comes back through the PayCallback methods, and isPaying blocks a second purchase until
 * one of them runs. Exit requests go to the game-center exit screen, and losing the network shows
 * a blocking dialog.
 */
package com.fenvabex.liboppogame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.fenvabex.dialog.XDialog;
import com.fenvabex.iap.AbstractGameIapModule;
import com.fenvabex.modules.MainModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppHelper;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.NetworkUtils;
import com.nearme.game.sdk.GameCenterSDK;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class OPPOGameIapModule extends AbstractGameIapModule implements OPPOPay.PayCallback,
        NetworkChangeReceiver.NetStateChangeObserver {
    private Activity activity;
    private Dialog mDialog;
    /**
     * Set from doPurchase until paySuccess, payFailed or payCancel; paySuccess shows its dialog
     * only while it is set, so a success reported for a saved order outside a purchase shows none.
     */
    private boolean isPaying;
    private NetworkChangeReceiver netReceiver;

    public OPPOGameIapModule() {
        super();
        // Field initializers run after super() and before this line, so the value passed here is
        // true.
        ModuleProvider.get().getGameModule(MainModule.class).setUseCustomExitWindow(enableCustomExitWindow);
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        activity = ModuleProvider.get().getActivity();
        // Creating OPPOPay here starts its product sync before any purchase; later getInstance
        // calls reuse that instance.
        OPPOPay.getInstance(activity);
        // 登录
        OPPOGameCenter.getInstance(activity).login();
        // The receiver is kept so onActivityDestroy can unregister it from the same Activity.
        netReceiver = NetworkChangeReceiver.register(activity, this);
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        activity.unregisterReceiver(netReceiver);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    private boolean enableCustomExitWindow = true;

    @Override
    protected boolean enableCustomExitDialog() {
        return enableCustomExitWindow;
    }

    @Override
    protected void showCustomExitDialog() {
        // The SDK exit screen handles the choice, and its callback ends the app through
        // OPPOGameCenter.exitGame.
        OPPOGameCenter.getInstance(activity).exitGame();
    }

    // 打开休闲娱乐专区
    @Override
    protected void openCasualGamesPage() {
        GameCenterSDK.getInstance().jumpLeisureSubject();
    }

    @Override
    protected void checkUnFinishOrder() {
        super.checkUnFinishOrder();
        // Re-queries each order still saved from an earlier purchase; confirmed ones arrive at
        // paySuccess with orderType 1.
        OPPOPay.getInstance(activity).checkOrder(this);
    }

    @Override
    protected void doPurchase(String strProductCode) {
        // A second request while one is open is dropped with a toast, so no second server order is
        // created.
        if (isPaying) {
            LogUtils.D("Is paying, filter duplicate request.");
            Toast.makeText(activity, "支付中，请稍后...", Toast.LENGTH_SHORT).show();
        } else {
            isPaying = true;
            OPPOPay.getInstance(activity).getOrder(activity, strProductCode, this);
        }
    }

    @Override
    public void paySuccess(String orderInfo, int orderType) {
        if (isPaying) {
            XDialog.newBuilder(activity)
                    .setCancelable(false)
                    .setTitle("购买成功")
                    .setMessage("您已经成功购买此产品")
                    .setPositiveButton("确定", null)
                    .show();
        }
        isPaying = false;
        // orderInfo is the saved order JSON; finishIapTransaction runs only after the fields are
        // read, so if parsing fails the order stays saved and checkUnFinishOrder reports it again
        // later.
        try {
            JSONObject json = new JSONObject(orderInfo);
            String productCode = json.getString("productCode");
            JSONObject attachParams = json.getJSONObject("order");
            int amount = attachParams.getInt("orderAmount");
            LogUtils.D("pay success productCode:" + productCode + ", orderAmount:" + amount);
            // Code 11 with the product code goes to WJUtils.sendMessageToCpp before tracking and
            // before the order is removed.
            WJUtils.sendMessageToCpp(11, productCode);
            FenvabexTracking.trackThirdPlatformPayEvent("payment_success",
                    new String[]{"oppo", productCode, String.valueOf(amount), "cn"});
            OPPOPay.getInstance(activity).finishIapTransaction();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void payFailed(int error, String msg) {
        // Clearing the flag lets the next doPurchase start; a failure never removes the saved
        // order, so checkUnFinishOrder queries it again.
        isPaying = false;
        FenvabexTracking.trackThirdPlatformPayEvent("payment_failed", new String[]{"oppo", "" + error, msg});
    }

    @Override
    public void payCancel() {
        isPaying = false;
        FenvabexTracking.trackThirdPlatformPayEvent("payment_cancle", new String[]{"oppo", ""});
    }

    // 没网弹框
    private void showNetDialog() {
        // mDialog keeps only the latest dialog, which onMobileConnect dismisses.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("请联网后再进行游戏")
                .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						AppHelper.exitApp();
                    }
                })
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Pressing a button closes the dialog, so a new one is shown while the
                        // network is still down; once it is back, nothing reopens.
                        if (!NetworkUtils.isInternetConnected()) {
                            showNetDialog();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onDisconnect() {
        // Each call builds a new dialog and overwrites mDialog.
        showNetDialog();
    }

    @Override
    public void onMobileConnect() {
        // Only the dialog held in mDialog is dismissed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
