// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): an order its order service made.
package com.syverio.client.core.entity;

public class CreateOrderResponse {
    private final String tradeNo;
    private final Data data;

    public CreateOrderResponse(String tradeNo, String prepayId) {
        this.tradeNo = tradeNo;
        this.data = new Data(prepayId);
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private final String prepayId;

        public Data(String prepayId) {
            this.prepayId = prepayId;
        }

        public String getPrepayId() {
            return prepayId;
        }
    }
}
