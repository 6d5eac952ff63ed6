/*
 * Common base for the parsed call types, holding the pid and timestamp strings exposed through
 * SysCall. Subclasses add only their own fields.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public abstract class SimpleSysCall implements SysCall {
	private final String pid;
	private final String timestamp;

	protected SimpleSysCall(String pid, String timestamp){
		this.pid = pid;
		this.timestamp = timestamp;
	}

	@Override
	public String getPid() {
		return pid;
	}

	@Override
	public String getTimestamp() {
		return timestamp;
	}
}
