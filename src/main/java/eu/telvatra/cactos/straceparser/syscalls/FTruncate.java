/*
 * Records one parsed ftruncate call, built by create from the raw parameter and return strings of
 * a trace line.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class FTruncate extends SimpleSysCall {

	private final int fileDescriptior;
	private final long length;
	private final int retVal;

	FTruncate(String pid, String timestamp, int fd, long length, int ret) {
		super(pid, timestamp);
		this.fileDescriptior = fd;
		this.length = length;
		this.retVal = ret;
	}

	public static FTruncate create(String pid, String timestamp, String params,
			String retval, String remainder) {
		// The descriptor is taken from before the first comma and the length from after the last,
		// so "3, 4096" gives fd 3 and length 4096. The return text is parsed untrimmed.
		String fd = SysCallHelper.getFirstParam(params);
		String length = SysCallHelper.getLastParam(params);
		return new FTruncate(pid, timestamp, Integer.parseInt(fd.trim()),
				Long.parseLong(length.trim()), Integer.parseInt(retval));
	}

	public int getFileDescriptior() {
		return fileDescriptior;
	}

	public long getLength() {
		return length;
	}

	public int getRetVal() {
		return retVal;
	}
}
