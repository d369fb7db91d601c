/*
 * Exits the JVM with status 0 on the signal, which triggers registered shutdown hooks.
 */
package cn.aldevia.ddq.a;

import sun.misc.Signal;
import sun.misc.SignalHandler;

public class SignalExitHandler implements SignalHandler {
	@Override
	public void handle(Signal signal) {
		Runtime.getRuntime().exit(0);
	}
}
