// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): a push message handed on to the host.
package com.syverio.client.api.entity;

public class PushInfo {
}
