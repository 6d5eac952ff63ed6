/*
 * Feeds strace-style text lines through StraceParser and checks how each recognised system call
 * becomes its typed object and reaches the handlers. The parse helper registers one typed handler
 * per class in TYPES, each appending to typed, plus a catch-all appending to all, and then parses
 * the lines joined by newlines. One test checks dispatch order and the parsed fields, and the
 * other checks that an unknown open flag or seek whence is rejected with an exception.
 */
package eu.telvatra.cactos.straceparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import eu.telvatra.cactos.straceparser.syscalls.Close;
import eu.telvatra.cactos.straceparser.syscalls.FTruncate;
import eu.telvatra.cactos.straceparser.syscalls.Ioctl;
import eu.telvatra.cactos.straceparser.syscalls.Lseek;
import eu.telvatra.cactos.straceparser.syscalls.Open;
import eu.telvatra.cactos.straceparser.syscalls.Read;
import eu.telvatra.cactos.straceparser.syscalls.Stat;
import eu.telvatra.cactos.straceparser.syscalls.SysCall;
import eu.telvatra.cactos.straceparser.syscalls.SysCallHelper;
import eu.telvatra.cactos.straceparser.syscalls.Times;
import eu.telvatra.cactos.straceparser.syscalls.Write;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class StraceParserTest {

	/**
	 * Kept in the same order as the calls in deliversEachCallAsItsClass, which compares typed
	 * against this list position by position.
	 */
	private static final List<Class<? extends SysCall>> TYPES = Arrays.asList(Open.class, Write.class,
			Lseek.class, Read.class, Stat.class, Ioctl.class, FTruncate.class, Times.class, Close.class);

	/**
	 * JUnit 4 creates a new test instance for each test method, so both lists start empty in every
	 * test.
	 */
	private final List<SysCall> typed = new ArrayList<>();
	private final List<SysCall> all = new ArrayList<>();

	private void parse(String... lines) throws Exception
	{
		StraceParser parser = new StraceParser();
		for (Class<? extends SysCall> type : TYPES)
			parser.addSysCallHandler(type, typed::add);
		parser.addSysCallHandler(all::add);
		parser.parse(new BufferedReader(new StringReader(String.join("\n", lines))));
	}

	@Test
	public void deliversEachCallAsItsClass() throws Exception
	{
		// Uses both pid prefixes, the plain number and the bracketed "[pid N]" form, and both give
		// the same pid string, as the Write and Lseek checks show.
		parse("123 10:00:00.000001 open(\"/data/a.txt\", O_WRONLY|O_CREAT|O_TRUNC, 0644) = 3",
				"12345 10:00:00.000002 write(3, \"hello, world\\n\", 13) = 13",
				"[pid 12345] 10:00:00.000003 lseek(3, -4, SEEK_CUR) = 9",
				"123 10:00:00.000004 read(3, \"abc\", 300) = 3",
				"123 10:00:00.000005 stat(\"/data\", {st_mode=S_IFDIR|0755, st_size=4096, ...}) = 0",
				"123 10:00:00.000006 ioctl(1, TCGETS, 0x7ffd3c1e2b40) = -1 ENOTTY (Inappropriate ioctl for device)",
				"123 10:00:00.000007 ftruncate(3, 100) = 0",
				"123 10:00:00.000008 times({tms_utime=1, tms_stime=0, tms_cutime=0, tms_cstime=0}) = 1718212345",
				"123 10:00:00.000009 close(3) = 0",
				"123 10:00:00.000010 fstat(3, {st_mode=S_IFREG|0644, st_size=9, ...}) = 0",
				"123 10:00:00.000011 getrandom(\"\\x5c\", 1, 0) = 1");

		// One entry per type: fstat and getrandom reach no typed handler, and no call is delivered
		// to the typed list twice.
		assertEquals(TYPES.size(), typed.size());
		for (int i = 0; i < TYPES.size(); i++)
			assertSame(TYPES.get(i), typed.get(i).getClass());
		// The catch-all sees every call after its typed handler, the ignored fstat as NOOP, and
		// not the unknown getrandom.
		assertEquals(typed, all.subList(0, TYPES.size()));
		assertEquals(Arrays.asList(SysCallHelper.NOOP), all.subList(TYPES.size(), all.size()));

		Open open = (Open) typed.get(0);
		assertEquals("123", open.getPid());
		assertEquals("10:00:00.000001", open.getTimestamp());
		assertEquals("/data/a.txt", open.getFileName());
		assertEquals("[O_WRONLY, O_CREAT, O_TRUNC]", open.getFlags().toString());
		assertEquals(3, open.getFileDesc());
		Write write = (Write) typed.get(1);
		assertEquals("12345", write.getPid());
		assertEquals(3, write.getFileDescriptior());
		assertEquals(13, write.getDataWritten());
		Lseek lseek = (Lseek) typed.get(2);
		assertEquals("12345", lseek.getPid());
		assertEquals(-4, lseek.getSeekPosition());
		// Compared as text, so the assertion does not depend on the getter's return type.
		assertEquals("SEEK_CUR", String.valueOf(lseek.getSeekType()));
		assertEquals(9, lseek.getFinalOffset());
		Read read = (Read) typed.get(3);
		// The read length is the requested count, 300, and the data read is the returned value, 3.
		assertEquals(300, read.getReadLength());
		assertEquals(3, read.getDataRead());
		// Unlike Open's file name, the stat filename keeps its quotes, and a zero result gives an
		// empty error string.
		assertEquals("\"/data\"", ((Stat) typed.get(4)).getFilename());
		assertEquals("", ((Stat) typed.get(4)).getError());
		Ioctl ioctl = (Ioctl) typed.get(5);
		assertEquals(1, ioctl.getFileDescriptior());
		// The error text is everything after the -1, including the leading space.
		assertEquals(" ENOTTY (Inappropriate ioctl for device)", ioctl.getErrorVal());
		assertEquals(100, ((FTruncate) typed.get(6)).getLength());
		assertEquals(3, ((Close) typed.get(8)).getFileDesc());
	}

	@Test
	public void rejectsUnknownOpenFlagAndSeekWhence()
	{
		UnsupportedOperationException e = assertThrows(UnsupportedOperationException.class,
				() -> parse("123 10:00:00.000001 open(\"/data/a.txt\", O_RDONLY|O_LARGEFILE) = 3"));
		// The known O_RDONLY does not cause the failure; the message ends with the separator and
		// the unknown flag name.
		assertTrue(e.getMessage(), e.getMessage().endsWith("<-->O_LARGEFILE"));
		assertThrows(UnsupportedOperationException.class,
				() -> parse("123 10:00:00.000002 lseek(3, 0, SEEK_DATA) = 0"));
	}
}
