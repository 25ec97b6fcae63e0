/*
 * Empty marker interface; MessageHandlerRegistry checks the loaded monitor class against it before
 * instantiating.
 */
package app.message;

public interface MessageMonitor {
}
