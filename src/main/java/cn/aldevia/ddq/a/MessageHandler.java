/*
 * Receives each consumed record, possibly from several pool threads at once.
 */
package cn.aldevia.ddq.a;

public interface MessageHandler {
    void onMessage(ConsumedMessage message);
}
