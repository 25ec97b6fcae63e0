// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the game's exit callback.
package com.syverio.client.api.callback;

public interface ExitCallBack {
    /** The channel has no exit dialog of its own; the game shows its own. */
    void onNoChannelExiter();
}
