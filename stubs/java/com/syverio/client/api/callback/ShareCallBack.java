// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the game's share callback.
package com.syverio.client.api.callback;

public interface ShareCallBack {
    void onShareSuccess(String msg);

    void onShareFail(String msg);
}
