/*
 * Empty marker interface that carries no methods.
 */
package app.plugin;

public interface PluginMarker {
}
