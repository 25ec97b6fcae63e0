// Stand-in for the aggregator host SDK (the host that loads the channel plug-ins): the context handed with a reported event.
package com.syverio.client.api.model;

public class EventContext {
}
