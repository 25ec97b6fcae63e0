package com.syverio.client.message.unity3d;

/**
 * Receives push messages; MessageHandler only passes it on to the application handler.
 */
public interface IMessageReceiveListener {
}
