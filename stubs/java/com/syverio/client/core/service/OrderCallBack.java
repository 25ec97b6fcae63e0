// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the callback of its order service.
package com.syverio.client.core.service;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.core.entity.CreateOrderResponse;

public interface OrderCallBack {
    void onOrderCreated(PayInfo payInfo, CreateOrderResponse response);
}
