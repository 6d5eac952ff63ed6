/*
 * Records only the pid and timestamp of a times call. create ignores the parameters, the return
 * value and the remainder.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Times extends SimpleSysCall {

	Times(String pid, String timestamp) {
		super(pid,timestamp);
	}

	public static Times create(String pid, String timestamp, String params, String retval, String others) {
		return new Times(pid, timestamp);
	}
}
