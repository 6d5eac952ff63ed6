/*
 * Holds one parsed close call. create parses the whole parameter text as the descriptor and the
 * return text as an int, so extra parameters throw NumberFormatException.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Close extends SimpleSysCall {

	private final int fileDesc;
	private final int retVal;

	Close(String pid, String timestamp, int fd, int ret) {
		super(pid, timestamp);
		this.fileDesc = fd;
		this.retVal = ret;
	}

	public static Close create(String pid, String timestamp, String params,
			String retval, String others) {
		return new Close(pid, timestamp, Integer.parseInt(params.trim()),
				Integer.parseInt(retval.trim()));
	}

	public int getFileDesc() {
		return fileDesc;
	}

	public int getRetVal() {
		return retVal;
	}

}
