/*
 * Checked exception for consumer errors, with constructors for a message, a cause, both or
 * neither.
 */
package cn.aldevia.ddq.a.a;

public class ConsumerException extends Exception {
	
	private static final long serialVersionUID = 3519022819778028812L;
	
	public ConsumerException() {
		super();
	}
	
	public ConsumerException(Throwable cause) {
		super(cause);
	}
	
	public ConsumerException(String message) {
		super(message);
	}
	
	public ConsumerException(String message, Throwable cause) {
		super(message, cause);
	}

}
