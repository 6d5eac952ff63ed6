/*
 * Provides comma-based parameter splitting for the call factories, plus a NOOP call whose pid and
 * timestamp are null.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class SysCallHelper {

	public static final SysCall NOOP = new SimpleSysCall(null, null) {
	};

	static String getFirstParam(String params) {
		int idx = params.indexOf(",");

		if (idx == -1) {
			throw new IllegalArgumentException("not a valid argument: " + params);
		}
		return params.substring(0, idx);
	}

	private SysCallHelper() {

	}

	static String getLastParam(String params) {
		int idx = params.lastIndexOf(",");

		// A trailing comma is rejected as well, since it would leave an empty last parameter. "3,
		// 10" returns " 10", untrimmed.
		if (idx == -1 || idx == params.length() - 1) {
			throw new IllegalArgumentException("not a valid argument: " + params);
		}
		return params.substring(idx + 1);
	}
	
}
