/*
 * Records one parsed stat call, keeping the first comma-separated parameter, trimmed but with any
 * quotes left in place, as the file name.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Stat extends SimpleSysCall {

	private final String filename;
	private final String error;

	Stat(String pid, String timestamp, String file, String errorP) {
		super(pid, timestamp);
		this.filename = file;
		this.error = errorP;
	}

	public static Stat create(String pid, String timestamp,
			String params, String retval, String others) {

		String[] args = params.split(",");
		Stat op = null;
		// A zero return stores an empty error string; any other return keeps the remaining trace
		// text as the error.
		if (Integer.parseInt(retval.trim()) == 0) {
			op = new Stat(pid, timestamp, args[0].trim(), "");
		} else {
			op = new Stat(pid, timestamp, args[0].trim(), others);
		}
		return op;
	}

	public String getFilename() {
		return filename;
	}

	public String getError() {
		return error;
	}
}
