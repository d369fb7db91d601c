/*
 * Wraps one fetched record so the owning TopicStreamThread's pool can turn it into a
 * ConsumedMessage and pass it to that stream's handler on a worker thread.
 */
package cn.aldevia.ddq.a;

import kafka.message.MessageAndMetadata;

class MessageTask implements Runnable {
    final MessageAndMetadata metadata;
    final TopicStreamThread owner;

    MessageTask(TopicStreamThread owner, MessageAndMetadata metadata) {
        this.owner = owner;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        owner.handler.onMessage(new ConsumedMessage(metadata
        		.partition(), this.owner.topic, metadata
        		.offset(), (byte[])metadata.message()));
    }
}
