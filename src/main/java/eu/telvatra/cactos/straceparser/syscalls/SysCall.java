/*
 * Common view of a parsed call: its process id and timestamp, both kept as strings.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public interface SysCall {

	String getPid();

	String getTimestamp();

}
