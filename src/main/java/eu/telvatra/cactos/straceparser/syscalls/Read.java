/*
 * Records one parsed read call. The descriptor comes from before the first comma, the requested
 * length from after the last comma, and the return value gives the byte count read.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Read extends SimpleSysCall {

	private final int fileDescriptior;
	private final long readLength;
	private final long dataRead;

	Read(String pid, String timestamp, int fd, long length, long readCount) {
		super(pid, timestamp);
		this.fileDescriptior = fd;
		this.readLength = length;
		this.dataRead = readCount;
	}

	public static Read create(String pid, String timestamp, String params, String retval) {

		// Taking only the first and last pieces skips whatever text sits between them, including
		// any commas in it.
		String fd = SysCallHelper.getFirstParam(params);
		String read = SysCallHelper.getLastParam(params);
		try {
			return new Read(pid, timestamp,
					Integer.parseInt(fd.trim()), Long.parseLong(read.trim()),
					Long.parseLong(retval));
		} catch (NumberFormatException nfe) {
			// Bad numbers are rethrown with the raw parameter text as the message. A params string
			// with no comma has already failed in the helper.
			throw new IllegalArgumentException(params, nfe);
		}
	}

	public int getFileDescriptior() {
		return fileDescriptior;
	}

	public long getReadLength() {
		return readLength;
	}

	public long getDataRead() {
		return dataRead;
	}

}
