/*
 * Carries one record read from a topic stream (partition, topic, offset and raw payload bytes)
 * from MessageTask to a MessageHandler, with every field set once.
 */
package cn.aldevia.ddq.a;

public class ConsumedMessage {

	private final int partition;
	private final String topic; 
	private final byte[] message;
    private final long offset;
    
    /**
     * Argument order is partition, topic, offset, payload, which differs from the field order.
     */
    public ConsumedMessage(int partition,String topic,long offset,byte[] message) {
    	this.partition = partition;
    	this.topic = topic;
    	this.offset = offset;
    	this.message = message;
    }
    
    public int partition() {
    	return partition;
    }
	
	public  String getTopic() {
		return this.topic;
	}
	
	public byte[] getMessage() {
		return this.message;
	}
	
	public long getOffset() {
		return this.offset;
	}
}
