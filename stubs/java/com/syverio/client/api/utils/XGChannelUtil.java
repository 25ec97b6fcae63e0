// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): which plug-in does what, from the host's configuration.
package com.syverio.client.api.utils;

public class XGChannelUtil {

    /** The login channel is the one configured as channelId. */
    public static boolean isLoginChannel(String channelId) {
        return channelId != null && channelId.equals(XGInfo.getChannelId());
    }

    public static String getLoginPlanId() {
        return XGInfo.getValue("loginPlanId");
    }

    /** Configured per channel as "<channelId>.payPlanId". */
    public static String getPayPlanIdByChannelId(String channelId) {
        return XGInfo.getValue(channelId + ".payPlanId");
    }
}
