package eu.telvatra.cactos.stracefilemonitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class Startup {
	
	private static final int STRACE_TIMEOUT = 60;

	public static void main(String[] args) throws IOException
	{
		// The first argument is "file", followed by a trace path, or "live", followed by one or
		// more pids.
		if (args.length < 2) {
			throw new RuntimeException("at least two arguments required.");
		}
		
		if (args[0].equals("file")) {
			monitorFromFile(args[1]);
		}
		else if (args[0].equals("live")) {
			String[] pids = Arrays.copyOfRange(args, 1, args.length);
			monitorLiveFromStrace(pids);
		}
		else {
			throw new RuntimeException("method unknown. must be live or file.");
		}
	}
	
	private static void monitorFromFile(String filename) throws IOException
	{
		FileMonitor.parse(filename);
	}
	
	private static void monitorLiveFromStrace(String[] pids) throws IOException
	{
		StringBuffer pidList = new StringBuffer();
		for (String pid : pids) {
			pidList.append(" -p").append(pid);
		}
		
		// timeout ends strace after STRACE_TIMEOUT seconds, which closes the stream so parse can
		// return and print. -f follows children and -tt gives the timestamps TIMESTAMP expects.
		// -o /dev/stderr keeps the trace on stderr and, with -f, puts the pid before every line.
		String cmd = "timeout " + STRACE_TIMEOUT+ " strace -q -o /dev/stderr" + pidList + " -tt -f";
		
		System.out.println("Starting " + cmd);
		
		// An empty array, unlike null, starts the child with an empty environment.
		String[] environment = {};
		Process process = Runtime.getRuntime().exec(cmd, environment);
		// strace writes its trace to stderr.
		InputStream is = process.getErrorStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		
		FileMonitor.parse(br);
	}
}
