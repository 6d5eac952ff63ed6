package eu.telvatra.cactos.straceparser.syscalls;

public final class Write extends SimpleSysCall {

	private final int fileDescriptior;
	private final long readLength;
	private final long dataRead;

	Write(String pid, String timestamp, int fd, long length, long readCount) {
		super(pid, timestamp);
		this.fileDescriptior = fd;
		this.readLength = length;
		this.dataRead = readCount;
	}

	/**
	 * Same layout as Read: descriptor before the first comma, requested length after the last,
	 * return value as the byte count. Number parse failures become IllegalArgumentException
	 * carrying the params.
	 */
	public static Write create(String pid, String timestamp, String params,
			String retval) {

		String fd = SysCallHelper.getFirstParam(params);
		String read = SysCallHelper.getLastParam(params);
		try {
			Write ro = new Write(pid, timestamp,
					Integer.parseInt(fd.trim()), Long.parseLong(read.trim()),
					Long.parseLong(retval));
			return ro;
		} catch (NumberFormatException nfe) {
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
