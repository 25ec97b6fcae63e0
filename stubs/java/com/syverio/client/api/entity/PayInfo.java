// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): a payment the game asks for.
package com.syverio.client.api.entity;

public class PayInfo {
    private final String uid;
    private final String gameTradeNo;
    private final String productId;
    private final int payAmount;

    /** payAmount is in the currency's smallest unit, e.g. cents. */
    public PayInfo(String uid, String gameTradeNo, String productId, int payAmount) {
        this.uid = uid;
        this.gameTradeNo = gameTradeNo;
        this.productId = productId;
        this.payAmount = payAmount;
    }

    public String getUid() {
        return uid;
    }

    public String getGameTradeNo() {
        return gameTradeNo;
    }

    public String getProductId() {
        return productId;
    }

    public int getPayAmount() {
        return payAmount;
    }
}
