// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the callback a plug-in is given.
package com.syverio.client.api.callback;

public interface SdkCallback {
}
