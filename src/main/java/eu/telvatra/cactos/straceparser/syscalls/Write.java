/*
 * Records one parsed write call. The descriptor comes from before the first comma, the requested
 * length from after the last, and the return value gives the bytes written.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Write extends SimpleSysCall {

	private final int fileDescriptior;
	private final long writeLength;
	private final long dataWritten;

	Write(String pid, String timestamp, int fd, long length, long writeCount) {
		super(pid, timestamp);
		this.fileDescriptior = fd;
		this.writeLength = length;
		this.dataWritten = writeCount;
	}

	public static Write create(String pid, String timestamp, String params,
			String retval) {

		// Anything between the first and last comma is skipped, so commas inside it do not matter.
		// The return text is parsed untrimmed.
		String fd = SysCallHelper.getFirstParam(params);
		String length = SysCallHelper.getLastParam(params);
		try {
			return new Write(pid, timestamp,
					Integer.parseInt(fd.trim()), Long.parseLong(length.trim()),
					Long.parseLong(retval));
		} catch (NumberFormatException nfe) {
			// Number errors are rethrown as IllegalArgumentException carrying the raw parameter
			// text.
			throw new IllegalArgumentException(params, nfe);
		}
	}

	public int getFileDescriptior() {
		return fileDescriptior;
	}

	public long getWriteLength() {
		return writeLength;
	}

	public long getDataWritten() {
		return dataWritten;
	}

}
