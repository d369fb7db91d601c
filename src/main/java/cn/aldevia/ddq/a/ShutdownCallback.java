/*
 * User action that ShutdownHook runs after draining the stream pools and before closing the
 * connector.
 */
package cn.aldevia.ddq.a;

public interface ShutdownCallback {
    void execute();
}
