// Stand-in for the OPPO game-centre SDK's order to pay (see GameCenterSDK).
package com.nearme.game.sdk.common.model.biz;

/**
 * This stub discards attach, product name and description, while the SDK's PayInfo keeps them.
 */
public class PayInfo {
    private final String order;
    private int amount;
    private String callbackUrl;

    public PayInfo(String order, String attach, int amount) {
        this.order = order;
        this.amount = amount;
    }

    public void setProductName(String productName) { }

    public void setProductDesc(String productDesc) { }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getOrder() {
        return order;
    }

    public int getAmount() {
        return amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }
}
