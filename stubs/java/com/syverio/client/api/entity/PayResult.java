// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the outcome of a payment handed back to the game.
package com.syverio.client.api.entity;

public class PayResult {
    private int code;
    private String msg;
    private final String gameTradeNo;
    private final String xgTradeNo;
    private final String channelTradeNo;
    private final String extra;

    public PayResult(int code, String msg, String gameTradeNo) {
        this(code, msg, gameTradeNo, "", "", "");
    }

    public PayResult(int code, String msg, String gameTradeNo, String xgTradeNo,
                     String channelTradeNo, String extra) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
        this.xgTradeNo = xgTradeNo;
        this.channelTradeNo = channelTradeNo;
        this.extra = extra;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", msg=" + msg + ", gameTradeNo=" + gameTradeNo
                + ", xgTradeNo=" + xgTradeNo + ", channelTradeNo=" + channelTradeNo + ", extra=" + extra + "}";
    }
}
