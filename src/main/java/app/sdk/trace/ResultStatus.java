package app.sdk.trace;

/**
 * 额外信息状态，用于打点的状态上报
 */
public enum ResultStatus {

    /**
     * 成功
     */
    success,

    /**
     * 失败
     */
    failure,

    /**
     * 取消
     */
    cancelled,

    /**
     * 未知
     */
    unknown
}
