// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): its order service.
package com.syverio.client.core.service;

import android.app.Activity;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.CreateOrderResponse;

import java.util.UUID;

/**
 * Makes orders on this device: the trade number is a new unique id, and the prepay id is the
 * product the payment buys.
 */
public class OrderService {

    public static void createOrder(String channelId, String planId, Activity activity, String appKey,
                                   PayInfo payInfo, OrderCallBack orderCallBack, PayCallBack payCallBack) {
        String tradeNo = UUID.randomUUID().toString().replace("-", "");
        XGLog.i("order " + tradeNo + " created on " + channelId + " plan " + planId
                + " for " + payInfo.getGameTradeNo());
        orderCallBack.onOrderCreated(payInfo, new CreateOrderResponse(tradeNo, payInfo.getProductId()));
    }

    public static void cancelOrder(String channelId, String planId, CreateOrderResponse response) {
        XGLog.i("order " + response.getTradeNo() + " cancelled on " + channelId + " plan " + planId);
    }
}
