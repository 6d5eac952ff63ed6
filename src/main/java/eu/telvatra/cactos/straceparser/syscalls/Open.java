/*
 * Records one parsed open call. create splits the parameters on commas, strips quotes from the
 * file name, turns the flag text into a list of Flags and keeps an optional mode string, storing
 * the return value as the new descriptor. Flags.parse rejects any flag name it does not know.
 * create rejects parameter lists that have neither two nor three parts.
 */
package eu.telvatra.cactos.straceparser.syscalls;

import java.util.ArrayList;
import java.util.List;

public final class Open extends SimpleSysCall {

	/**
	 * Flags in the order they appear in the flag text.
	 */
	private final List<Flags> flags;

	private final String fileName;

	private final int fileDesc;

	/**
	 * Mode text as written, untrimmed, or null when the call had only two parameters.
	 */
	private final String mode;

	enum Flags {
		O_RDWR, O_RDONLY, O_NONBLOCK, O_CLOEXEC, O_WRONLY, O_CREAT, O_TRUNC, O_APPEND, O_DIRECTORY, O_EXCL;

		/**
		 * Returns null for an unknown name so that parse can report both the whole text and the
		 * failing piece.
		 */
		private static Flags doParse(String string) {

			if ("O_RDWR".equals(string)) {
				return O_RDWR;
			}
			if ("O_RDONLY".equals(string)) {
				return O_RDONLY;
			}
			if ("O_NONBLOCK".equals(string)) {
				return O_NONBLOCK;
			}
			if ("O_CLOEXEC".equals(string)) {
				return O_CLOEXEC;
			}
			if ("O_WRONLY".equals(string)) {
				return O_WRONLY;
			}
			if ("O_CREAT".equals(string)) {
				return O_CREAT;
			}
			if ("O_TRUNC".equals(string)) {
				return O_TRUNC;
			}
			if ("O_APPEND".equals(string)) {
				return O_APPEND;
			}
			if ("O_DIRECTORY".equals(string)) {
				return O_DIRECTORY;
			}
			if ("O_EXCL".equals(string)) {
				return O_EXCL;
			}
			return null;
		}

		public static List<Flags> parse(String string) {
			List<Flags> l = new ArrayList<Flags>();
			// The pipe is escaped because split takes a regex, so "O_RDONLY|O_CLOEXEC" yields two
			// flags. Pieces are not trimmed, so spaces around a pipe make a piece unknown and
			// throw.
			String[] params = string.split("\\|");
			for (String s : params) {
				Flags f = doParse(s);
				if (f == null) {
					throw new UnsupportedOperationException(string + "<-->" + s);
				}
				l.add(f);
			}
			return l;
		}
	}

	Open(String pid, String timestamp, String file, List<Flags> flag,
			String theMode, int ret) {
		super(pid, timestamp);
		this.fileName = file;
		this.flags = flag;
		this.fileDesc = ret;
		this.mode = theMode;
	}

	/**
	 * Trims, then drops one leading and one trailing double quote, so "\"/tmp/a\"" becomes /tmp/a.
	 * Null yields an empty string.
	 */
	private static String cleanFilename(String filename) {

		if (filename == null) {
			return "";
		}
		String name = filename.trim();
		if (name.startsWith("\"")) {
			name = name.substring(1);
		}
		if (name.endsWith("\"")) {
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	public static Open create(String pid, String timestamp, final String params,
			String retval, String others) {
		String[] args = params.split(",");
		String filename = cleanFilename(args[0]);

		// Two parts means name and flags only, so mode stays null; three parts adds the mode.
		if (args.length == 2) {
			return new Open(pid, timestamp, filename, Flags.parse(args[1]
					.trim()), null, Integer.parseInt(retval.trim()));
		}
		if (args.length == 3) {
			return new Open(pid, timestamp, filename,
					Flags.parse(args[1].trim()), args[2], Integer.parseInt(retval.trim()));
		}
		throw new IllegalStateException("cannot open: " + params);
	}

	public List<Flags> getFlags() {
		return flags;
	}

	public String getFileName() {
		return fileName;
	}

	public int getFileDesc() {
		return fileDesc;
	}

	public String getMode() {
		return mode;
	}

}
