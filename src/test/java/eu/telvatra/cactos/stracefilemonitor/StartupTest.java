/*
 * Runs Startup.main end to end and checks the tab-separated read and write totals per file that it
 * prints. The run helper captures System.out around main, so each test reads the printed table as
 * a list of lines. The tests cover the "file" mode on a trace resource, the "live" mode attached
 * to a python3 child with known I/O, and the messages thrown for bad arguments.
 */
package eu.telvatra.cactos.stracefilemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartupTest {

	/**
	 * Holds out.txt and in.txt open, says "ready", waits until a tracer is attached, then writes 18
	 * bytes, reads 300 and ends the trace by stopping its tracer; it stays alive until stdin closes.
	 */
	private static final String CHILD = String.join("\n",
			"import os, signal, sys",
			"w = os.open('out.txt', os.O_WRONLY | os.O_CREAT | os.O_TRUNC)",
			"r = os.open('in.txt', os.O_RDONLY)",
			"print('ready', flush=True)",
			"tracer = 0",
			"while tracer == 0:",
			"    with open('/proc/self/status') as f:",
			"        tracer = int([l.split()[1] for l in f if l.startswith('TracerPid:')][0])",
			"os.write(w, b'eighteen bytes ok\\n')",
			"os.read(r, 300)",
			"os.kill(tracer, signal.SIGTERM)",
			"sys.stdin.read()");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Autoflush pushes every print into the buffer, and finally restores the real System.out even
	 * when main throws; String.split drops trailing empty strings, so a final newline adds no
	 * empty entry.
	 */
	private static List<String> run(String... args) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Startup.main(args);
		} finally {
			System.setOut(out);
		}
		return Arrays.asList(printed.toString().split("\n"));
	}

	@Test
	public void fileSumsBytesPerFile() throws Exception
	{
		String trace = new File(getClass().getResource("/trace.txt").toURI()).getPath();

		List<String> lines = run("file", trace);

		assertEquals("Filename\tRead [Byte]\tWritten [Byte]", lines.get(0));
		// The write split into unfinished and resumed lines counts with the other, and the child's
		// descriptor 3 names its own file, not its parent's.
		assertEquals(new HashSet<>(Arrays.asList(
				"/etc/demo.conf\t18\t0",
				"/var/tmp/demo.in\t103\t0",
				"/var/tmp/demo.out\t0\t31")), new HashSet<>(lines.subList(1, lines.size())));
	}

	@Test
	public void liveNamesDescriptorsFromProc() throws Exception
	{
		// Canonical, so the expected names below are built from a fully resolved directory path.
		File dir = folder.getRoot().getCanonicalFile();
		// 300 zero bytes, exactly what the child reads, which gives the expected in.txt read total
		// of 300.
		Files.write(new File(dir, "in.txt").toPath(), new byte[300]);
		Process child = new ProcessBuilder("python3", "-c", CHILD).directory(dir).start();
		try {
			BufferedReader childOut = new BufferedReader(new InputStreamReader(child.getInputStream()));
			// Reading "ready" first ensures both files are open before the monitor attaches, and
			// the child does no I/O until it sees a tracer.
			assertEquals("ready", childOut.readLine());

			// Returns once the child, after its write and read, kills its tracer with SIGTERM and
			// so ends the trace.
			List<String> lines = run("live", String.valueOf(child.pid()));

			assertTrue(lines.toString(), lines.contains(dir + "/out.txt\t0\t18"));
			assertTrue(lines.toString(), lines.contains(dir + "/in.txt\t300\t0"));
		} finally {
			child.destroy();
		}
	}

	@Test
	public void rejectsBadArguments()
	{
		// "file" is a valid mode, yet one argument still fails on the count check.
		RuntimeException e = assertThrows(RuntimeException.class, () -> Startup.main(new String[] {"file"}));
		assertEquals("at least two arguments required.", e.getMessage());
		e = assertThrows(RuntimeException.class, () -> Startup.main(new String[] {"replay", "trace.txt"}));
		assertEquals("method unknown. must be live or file.", e.getMessage());
	}
}
