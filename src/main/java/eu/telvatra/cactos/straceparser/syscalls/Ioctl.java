/*
 * Records one parsed ioctl call, keeping the descriptor, the request text and, when the call
 * returned non-zero, the trailing error text.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Ioctl extends SimpleSysCall {

	private final int fileDescriptior;
	private final String controlOps;
	private final String errorVal;

	Ioctl(String pid, String timestamp, int fd, String ops, String error) {
		super(pid, timestamp);
		this.fileDescriptior = fd;
		this.controlOps = ops;
		this.errorVal = error;
	}

	public static Ioctl create(String pid, String timestamp, String params,
			String retval, String remainder) {

		// Splits on every comma. The first part is the descriptor; the second is kept untrimmed as
		// the request, so "3, REQ, {...}" stores " REQ".
		String[] args = params.split(",");
		int ret = Integer.parseInt(retval);
		// A zero return stores a null error; any other return keeps the remainder text.
		if (ret == 0) {
			return new Ioctl(pid, timestamp, Integer.parseInt(args[0].trim()),
					args[1], null);
		}
		return new Ioctl(pid, timestamp, Integer.parseInt(args[0].trim()),
				args[1], remainder);

	}

	public String getControlOps() {
		return controlOps;
	}

	public int getFileDescriptior() {
		return fileDescriptior;
	}

	public String getErrorVal() {
		return errorVal;
	}
}
