/*
 * Handles store purchases through a backend server and the game-center payment SDK, and writes the
 * server's product list to a plist file. A purchase starts in getOrder, where the server creates
 * the order and its JSON is saved under ORDER in SPUtils. doPay then runs the SDK payment, and
 * queryOrder asks the server to confirm it before PayCallback.paySuccess is called. The caller
 * then calls finishIapTransaction, which drops the confirmed order using mOrder, the only state
 * the two calls share. checkOrder re-queries every order still saved, so payments whose
 * confirmation was lost are retried. The product sync runs once, when the singleton is first
 * built.
 */
package com.fenvabex.liboppogame;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPPOPay {
    public static final String OPPO_PAY_URL = "https://store.example/oppo_order";
    public static final String OPPO_QUERY_ORDER_URL = "https://store.example/oppo_query";

    private static OPPOPay pay = null;
    /**
     * Preferences key for the set of saved order JSON strings; an entry is added when the server
     * creates an order and removed only by finishIapTransaction.
     */
    private static final String ORDER = "OPPO_IAP_ORDER";
    /**
     * Exact JSON text of the order most recently confirmed by the query endpoint.
     * finishIapTransaction removes this string from the saved set.
     */
    private String mOrder = "";
    private static boolean isUnity = false;
    private static String SYNC_URL = "https://store.example/get_product";

    static {
        // Checked once at class load by looking up the UnityPlayer class; the result only chooses
        // the directory updatePlistFile writes to.
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            isUnity = true;
        } catch (ClassNotFoundException e) {
            isUnity = false;
        }
    }

    /**
     * orderType is 0 for a purchase just paid and 1 for an order restored by checkOrder.
     */
    public interface PayCallback {
        void paySuccess(String orderInfo, int orderType);

        void payFailed(int error, String msg);

        void payCancel();
    }

    private OPPOPay(Context context) {
        // 同步商品信息
        syncProductInfo(context);
    }

    /**
     * Unlike OPPOGameCenter, the Context is used only when the first instance is built, for the
     * product sync; later Contexts are ignored.
     */
    public static OPPOPay getInstance(Context context) {
        if (pay == null) {
            synchronized (OPPOPay.class) {
                pay = new OPPOPay(context);
            }
        }
        return pay;
    }

    /**
     * 获取商品信息
     */
    private void syncProductInfo(final Context context) {
        try {
            JSONObject syncProductJson = new JSONObject();
            // The request carries the channel from metadata, an empty device_id and the package
            // name as bundle_id.
            syncProductJson.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            syncProductJson.put("device_id", "");
            syncProductJson.put("bundle_id", context.getPackageName());
            HttpRequest syncProduct = new HttpRequest.ClientBuilder()
                    .addBodyParams(syncProductJson.toString())
                    .build();
            HttpUtils.getInstance().post("syncProductInfo", SYNC_URL, syncProduct, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        // The file is written only when the reply is non-empty, has rt equal to 0
                        // and holds a products array; any other reply only logs a warning and
                        // leaves an existing file as it was.
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject json = new JSONObject(result);
                            if (json.getInt("rt") == 0) {
                                JSONArray products = json.getJSONArray("products");
                                String plistXml = toPlistXml(products);
                                if (!TextUtils.isEmpty(plistXml)) {
                                    updatePlistFile(context, plistXml);
                                } else {
                                    LogUtils.W("sync product info failed. json to plist xml failed. ");
                                }
                            } else {
                                LogUtils.W("sync product info failed. server callback error. ");
                            }
                        } else {
                            LogUtils.W("sync product info failed. callback is null. ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A network failure of the sync is ignored, and any earlier plist file stays in
                // place.
                @Override
                public void onFailure(Throwable t) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs the Context passed in; it writes the whole plist text in one go.
     */
    private static void updatePlistFile(Context context, String plistXml) {
        try {
            // Under Unity the file goes to the "store" external files directory, otherwise to a
            // "store" folder in internal storage; getExternalFilesDir returns null when external
            // storage is unavailable, and the NullPointerException catch turns that into a logged
            // failure.
            String storePath = isUnity ?
                    context.getExternalFilesDir("store").getPath() :
                    context.getFilesDir().getPath() + "/store";
            File file = new File(storePath, "productInfo.plist");
            File pathFile = file.getParentFile();
            if (pathFile != null) {
                if (pathFile.exists() || pathFile.mkdirs()) {
                    // An existing file is replaced in full, because FileWriter opens it without
                    // append.
                    if (file.exists() || file.createNewFile()) {
                        FileWriter fileWriter = new FileWriter(file);
                        try {
                            fileWriter.write(plistXml);
                            fileWriter.flush();
                        } finally {
                            fileWriter.close();
                        }
                    }
                }
            }
            LogUtils.W("sync product info success.");
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.W("sync product info failed. see log. ");
        } catch (NullPointerException e) {
            e.printStackTrace();
            LogUtils.W("sync product info failed. see log. ");
        }
    }

    /**
     * Builds a plist array with one dict per product, HTML-escaping the text values and writing
     * purchased as 0; a product missing any of the four fields throws JSONException, which the
     * sync callback catches, so no file is written.
     */
    private String toPlistXml(JSONArray products) throws JSONException {
        StringBuilder plistXml = new StringBuilder();
        plistXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" " +
                "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n" +
                "<plist version=\"1.0\">\n" +
                "<array>\n");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String product_name = product.getString("product_name");
            String description = product.getString("description");
            String product_code = product.getString("product_code");
            int price = product.getInt("price");

            plistXml.append("\t<dict>\n");
            plistXml.append("\t\t<key>productName</key>\n");
            plistXml.append("\t\t<string>").append(TextUtils.htmlEncode(product_name)).append("</string>\n");
            plistXml.append("\t\t<key>purchased</key>\n");
            plistXml.append("\t\t<integer>").append("0").append("</integer>\n");
            plistXml.append("\t\t<key>productID</key>\n");
            plistXml.append("\t\t<string>").append(TextUtils.htmlEncode(product_code)).append("</string>\n");
            plistXml.append("\t\t<key>productDescription</key>\n");
            plistXml.append("\t\t<string>").append(TextUtils.htmlEncode(description)).append("</string>\n");
            plistXml.append("\t\t<key>productPrice</key>\n");
            plistXml.append("\t\t<string>");
            // price is divided by 100 and formatted with two decimals: 1299 becomes "￥12.99" and
            // 500 becomes "￥5.00".
            DecimalFormat df = new DecimalFormat("0.00");
            plistXml.append("￥");
            plistXml.append(df.format(price / 100f));
            plistXml.append("</string>\n");
            plistXml.append("\t</dict>\n");
        }
        plistXml.append("</array>\n</plist>");
        return plistXml.toString();
    }

    public void checkOrder(PayCallback callback) {
        // The set is read and iterated but not changed here; entries leave it only through
        // finishIapTransaction after a confirmed result.
        Set<String> orderSet = SPUtils.getInstance().getStringSet(ORDER);
        if (orderSet.isEmpty()) {
            LogUtils.D("orders is empty");
        } else {
            Iterator<String> iterator = orderSet.iterator();
            while (iterator.hasNext()) {
                try {
                    String orderInfo = iterator.next();
                    JSONObject json = new JSONObject(orderInfo);
                    String order_no = json.getString("order_no");
                    // Each saved order gets its own query with type 1, and doPay passes 0, so
                    // paySuccess can tell a restored order from a live one; results arrive once
                    // per confirmed order.
                    queryOrder(json.getString("productCode"), order_no, orderInfo, Integer.parseInt(json.getJSONObject("order").getString("orderAmount")), 1, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks the server to create an order for one unit of productCode; the reply is saved before
     * the SDK payment starts, so an interrupted payment can still be confirmed later by
     * checkOrder.
     */
    public void getOrder(final Activity activity, final String productCode, final PayCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_id", "");
            json.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            json.put("bundle_id", AppInfoUtils.getAppPackageName());
            json.put("product_code", productCode);
            json.put("quantity", 1);

            HttpRequest getOrder = new HttpRequest.ClientBuilder()
                    .addBodyParams(json.toString())
                    .build();
            HttpUtils.getInstance().post("oppo_pay", OPPO_PAY_URL, getOrder, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Added so the saved JSON carries everything checkOrder and paySuccess
                        // read: productCode, order_no and the order object.
                        json.put("productCode", productCode);
                        int rt = json.getInt("rt");
                        if (rt == 0) {
                            Set<String> orders = SPUtils.getInstance().getStringSet(ORDER);
                            // The copy is changed and stored, so the set SPUtils returned is not
                            // modified in place.
                            Set<String> temp = new HashSet<>(orders);
                            String orderInfo = json.toString();
                            temp.add(orderInfo);
                            SPUtils.getInstance().put(ORDER, temp);

                            String order_no = json.getString("order_no");
                            JSONObject attachParams = json.getJSONObject("order");
                            String productName = attachParams.getString("productName");
                            String productDesc = attachParams.getString("productDesc");
                            String callbackUrl = attachParams.getString("notifyUrl");
                            int amount = attachParams.getInt("orderAmount");
                            // PayInfo takes order_no and orderAmount from the server reply
                            // unchanged, together with the product name, description and notify
                            // URL.
                            PayInfo payInfo = new PayInfo(order_no, "", amount);
                            payInfo.setProductName(productName);
                            payInfo.setProductDesc(productDesc);
                            payInfo.setCallbackUrl(callbackUrl);
                            payInfo.setAmount(amount);
                            doPay(activity, payInfo, json.toString(), productCode, callback);
                        } else {
                            LogUtils.I("oppo pay error result code = " + rt);
                            // Every failure before the SDK payment, from the server, parsing or
                            // the network, is reported with code -5.
                            callback.payFailed(-5, "error code :" + rt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtils.I("oppo pay" + e.toString());
                        callback.payFailed(-5, e.toString());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.E("oppo pay" + t.toString());
                    callback.payFailed(-5, t.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.payFailed(-5, e.toString());
        }
    }

    /**
     * orderInfo is json.toString() from the same unchanged object that was saved, so the two
     * strings are equal; finishIapTransaction relies on this to remove the entry.
     */
    private void doPay(final Context context, final PayInfo payInfo, final String orderInfo, final String productCode, final PayCallback callBack) {
        FenvabexTracking.trackThirdPlatformPayEvent("enter_product_details_page");
        GameCenterSDK.getInstance().doSinglePay(context, payInfo, new SinglePayCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.D("pay success" + result);
                // SDK success is not final: paySuccess follows only if queryOrder gets rt 0 and
                // state 0 from the server.
                queryOrder(productCode, payInfo.getOrder(), orderInfo, payInfo.getAmount(), 0, callBack);
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                // 1004 is reported as a user cancel
                if (1004 != resultCode) {
                    callBack.payFailed(resultCode, resultMsg);
                } else {
                    callBack.payCancel();
                }
                LogUtils.D("pay failed resultMsg:" + resultMsg + ", resultCode:" + resultCode);
            }

            @Override
            public void onCallCarrierPay(PayInfo payInfo, boolean b) {
            }
        });
    }

    /**
     * type is only passed through to paySuccess, and orderInfos is what paySuccess receives and
     * what mOrder keeps.
     */
    private void queryOrder(final String productCode, final String orderNo, final String orderInfos, final int amount, final int type, final PayCallback callback) {
        try {
            JSONObject json = new JSONObject();
            json.put("device_id", "");
            json.put("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"));
            json.put("bundle_id", AppInfoUtils.getAppPackageName());
            json.put("product_code", productCode);
            json.put("order_no", orderNo);
            json.put("quantity", 1);

            HttpRequest queryOrder = new HttpRequest.ClientBuilder()
                    .addBodyParams(json.toString())
                    .build();
            HttpUtils.getInstance().post("oppo_query", OPPO_QUERY_ORDER_URL, queryOrder, new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        int rt = json.getInt("rt");
                        if (rt == 0) {
                            int state = json.getInt("state");
                            if (state == 0) {
                                // Assigned only for a confirmed order, so an unconfirmed answer
                                // cannot make finishIapTransaction remove the wrong order.
                                mOrder = orderInfos;
                                callback.paySuccess(orderInfos, type);
                            } else {
                                // -6 marks a server answer that does not confirm the order, and -5
                                // a network or parse error; in both cases the order stays saved
                                // for checkOrder.
                                callback.payFailed(-6, "state = " + state);
                            }
                        } else {
                            callback.payFailed(-6, "rt = " + rt);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.payFailed(-5, e.toString());
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    LogUtils.E("query order failed :" + t.toString());
                    callback.payFailed(-5, t.toString());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.payFailed(-5, e.toString());
        }
    }

    /**
     * Must follow paySuccess for the order to be removed; removal matches the saved text exactly,
     * so it depends on mOrder equalling the string stored by getOrder.
     */
    public void finishIapTransaction() {
        Set<String> orders = SPUtils.getInstance().getStringSet(ORDER);
        Set<String> temp = new HashSet<String>();
        temp.addAll(orders);
        // Any other saved orders are written back unchanged.
        temp.remove(mOrder);
        SPUtils.getInstance().put(ORDER, temp);
    }
}
