// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the callback of the host's generic method calls.
package com.syverio.client.api.callback;

public interface XGGenericCallBack {
    void onXGGenericCallBack(int status, String code, String data);
}
