/*
 * Callback through which the parser hands each parsed system call to registered listeners.
 */
package eu.telvatra.cactos.straceparser;

import eu.telvatra.cactos.straceparser.syscalls.SysCall;

public interface SysCallHandler {

	/**
	 * Runs for calls of the exact registered class first, then for catch-all handlers.
	 */
	public void handle(SysCall sysCall);
}
