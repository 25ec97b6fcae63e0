// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the callback of its HTTP helper.
package com.syverio.client.api.utils;

public interface IHttpExecuteCallback {
    /** code is the HTTP status, or -1 when the request did not complete (json then holds the error). */
    void callback(int code, String json);
}
