/*
 * Records one parsed lseek call. create splits the parameters on commas into descriptor, offset
 * and whence name, and stores the return value as the resulting offset.
 */
package eu.telvatra.cactos.straceparser.syscalls;

public final class Lseek extends SimpleSysCall {

	private final int fileDescriptior;
	private final long seekPosition;
	private final LSeekType seekType;
	private final long finalOffset;

	enum LSeekType {
		SEEK_SET, SEEK_CUR, SEEK_END;

		/**
		 * Maps the exact whence name to its constant. Any other text, null included, throws
		 * UnsupportedOperationException.
		 */
		public static LSeekType parse(String string) {

			if ("SEEK_SET".equals(string)) {
				return SEEK_SET;
			}
			if ("SEEK_CUR".equals(string)) {
				return SEEK_CUR;
			}
			if ("SEEK_END".equals(string)) {
				return SEEK_END;
			}
			throw new UnsupportedOperationException();
		}

	}

	Lseek(String pid, String timestamp, int fd, long position,
			LSeekType type, long endOffset) {
		super(pid,timestamp);
		this.fileDescriptior = fd;
		this.seekPosition = position;
		this.seekType = type;
		this.finalOffset = endOffset;
	}


	public static Lseek create(String pid, String timestamp, String params,
			String retval) {

		// Needs at least three comma-separated parts. For example, "3, 0, SEEK_END" with return
		// "1024" gives fd 3, position 0, SEEK_END and final offset 1024; fewer parts throw
		// ArrayIndexOutOfBoundsException.
		String[] args = params.split(",");

		return new Lseek(pid, timestamp, Integer.parseInt(args[0].trim()),
				Long.parseLong(args[1].trim()), LSeekType.parse(args[2].trim()),
				Long.parseLong(retval.trim()));
	}

	public int getFileDescriptior() {
		return fileDescriptior;
	}

	public long getSeekPosition() {
		return seekPosition;
	}

	public LSeekType getSeekType() {
		return seekType;
	}

	public long getFinalOffset() {
		return finalOffset;
	}
}
