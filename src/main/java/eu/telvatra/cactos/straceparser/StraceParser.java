package eu.telvatra.cactos.straceparser;

import eu.telvatra.cactos.straceparser.syscalls.SysCall;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StraceParser {
	
	/**
	 * Keyed by exact syscall class; the SysCall.class key holds handlers that receive every call.
	 */
	private final Map<Class<? extends SysCall>, List<SysCallHandler>> handlers = new HashMap<>();
	
	/**
	 * Per pid, the start of a call whose line ended in "<unfinished ...>", kept until strace prints
	 * the "<... name resumed>" line with the rest of it.
	 */
	private final Map<String, String> unfinished = new HashMap<>();
	
	/**
	 * The whole pid, one or more digits.
	 */
	private static final String PID = "\\d+";
	/**
	 * The -tt form, e.g. 21:26:46.045325; the unescaped dot matches any character.
	 */
	private static final String TIMESTAMP = "\\d\\d:\\d\\d:\\d\\d.\\d*";
	private static final String OPNAME = "[^(]*"; // e.g. open
	private static final String PARAMS = ".*"; // e.g. "asd","r"
	/**
	 * Covers numbers, negatives, "?" and names; errno text falls into REMAINDER.
	 */
	private static final String RETVAL = "[-\\?\\w]+"; // e.g. -1 ENOENT (No such file or directory
	private static final String REMAINDER = ".*";  
	
	/**
	 * Register a handler to all syscalls
	 * @param handler
	 */
	public void addSysCallHandler(SysCallHandler handler)
	{
		if (!handlers.containsKey(SysCall.class))
			handlers.put(SysCall.class, new LinkedList<SysCallHandler>());
		
		handlers.get(SysCall.class).add(handler);
	}
	
	/**
	 * Register a handler to a specific syscall type
	 * @param sysCall
	 * @param handler
	 */
	public void addSysCallHandler(Class<? extends SysCall> sysCall, SysCallHandler handler)
	{
		if (!handlers.containsKey(sysCall))
			handlers.put(sysCall, new LinkedList<SysCallHandler>());
		
		handlers.get(sysCall).add(handler);
	}
	
	private void notifyHandlers(SysCall sysCall)
	{
		// Exact-class handlers run before catch-all ones; a subclass is not delivered to a handler
		// registered for its superclass.
		if (handlers.containsKey(sysCall.getClass())) {
			for (SysCallHandler handler : handlers.get(sysCall.getClass())) {
				handler.handle(sysCall);
			}
		}
		
		if (!handlers.containsKey(SysCall.class))
			return;
		
		for (SysCallHandler handler : handlers.get(SysCall.class)) {
			handler.handle(sysCall);
		}
	}
	
	public void parseFile(String filename) throws IOException
	{
		iterateFileLines(openFileStream(filename), new SysCallHandler() {	
			@Override
			public void handle(SysCall sysCall) {
				notifyHandlers(sysCall);
			}
		});
	}
	
	public void parse(BufferedReader br) throws IOException
	{
		iterateFileLines(br, new SysCallHandler() {	
			@Override
			public void handle(SysCall sysCall) {
				notifyHandlers(sysCall);
			}
		});
	}
	
	private static BufferedReader openFileStream(String filename) throws FileNotFoundException
	{
		FileInputStream fin = new FileInputStream(filename);
        InputStreamReader reader = new InputStreamReader(fin);
        BufferedReader breader = new BufferedReader(reader);
        
        return breader;
	}
	
	private void iterateFileLines(BufferedReader breader, SysCallHandler sysCallHandler) throws IOException 
	{
        long lines = 0;
		String line;
        try {
            while ((line = breader.readLine()) != null) 
            {
                lines++;
                
                // An unfinished call reaches the handlers once its resumed line completes it.
                if (line.endsWith("<unfinished ...>")) {
                	parseUnfinishedLine(line);
                	continue;
                }
                
                parseLine(resumeUnfinishedLine(line), sysCallHandler);
            }
        } finally {
            // Also closes a reader passed in through parse, even when reading or a handler fails.
            breader.close();
        }
	}
	
	private static final Pattern unfinishedLine = Pattern.compile("(\\[pid\\s*)?(" + PID + ")\\]?\\s*" + TIMESTAMP + "\\s(.*)<unfinished \\.\\.\\.>");
	private void parseUnfinishedLine(String line)
	{
		Matcher m = unfinishedLine.matcher(line);
		
		if (m.matches())
			unfinished.put(m.group(2), line.substring(0, m.end(3)));
	}
	
	/**
	 * Joins a resumed line to the start kept for its pid, so the whole call is parsed. Any other
	 * line, or a resumed one whose start was not seen, is returned as it is.
	 */
	private static final Pattern resumedLine = Pattern.compile("(\\[pid\\s*)?(" + PID + ")\\]?\\s*" + TIMESTAMP + "\\s<\\.\\.\\. \\w+ resumed>(.*)");
	private String resumeUnfinishedLine(String line)
	{
		Matcher m = resumedLine.matcher(line);
		
		if (!m.matches() || !unfinished.containsKey(m.group(2)))
			return line;
		
		return unfinished.remove(m.group(2)) + m.group(3);
	}
	
	/**
	 * Group 1 is the optional "[pid " prefix, then pid, timestamp, name, params, return value and
	 * rest. find allows leading text before the pid.
	 */
	private static final Pattern defaultLine = Pattern.compile("(\\[pid\\s*)?(" + PID + ")\\]?\\s*(" + TIMESTAMP + ")\\s(" + OPNAME + ")\\((" + PARAMS + ")\\)\\s*=\\s(" + RETVAL + ")(" + REMAINDER + ")");
	
	private static void parseLine(String line, SysCallHandler sysCallHandler)
	{
		if (parseDefault(line, sysCallHandler))
			return;
		
		// Signal and continuation lines produce no SysCall; a line no pattern matches is ignored
		// as well.
		if (parseSigEvent(line))
			return;
		
		if (parseContLine(line))
			return;
	}
	
	private static final Pattern contLine = Pattern.compile("(" + PID + ")\\s*(" + TIMESTAMP + ")\\s<.*>.*");
	private static boolean parseContLine(String line)
	{
		Matcher m = contLine.matcher(line);
		
		if (m.matches())
			return true;
		
		return false;
	}
	
	/**
	 * Standard Syscall
	 * e.g. open(...) = 3
	 * @param line
	 * @return
	 */
	private static boolean parseDefault(String line, SysCallHandler sysCallHandler)
	{
		Matcher m = defaultLine.matcher(line);
		boolean matches = m.find();
		
		if (matches == false)
			return false;
		
		String pid = m.group(2);
		String timestamp = m.group(3); 
		String opname = m.group(4); 
		String params = m.group(5); 
		String retval = m.group(6);
		String remainder = m.group(7);
		
		SysCall op = TraceOperation.parse(pid, 
				timestamp, 
				opname, 
				params, 
				retval, 
				remainder); 
		
		// Reports the line as unmatched so the other patterns are tried.
		if (op == null)
			return false;
		
		sysCallHandler.handle(op);
		
		return true;
	}
	
	/**
	 * e.g.
	 * host-a.example 22464 21:26:46.045325 --- SIGCHLD {si_signo=SIGCHLD, si_code=CLD_EXITED, si_pid=22464, si_status=0, si_utime=0, si_stime=0} ---
	 * 
	 * @param line
	 * @return
	 */
	private static final Pattern event = Pattern.compile("(" + PID + ")\\s*(" + TIMESTAMP + ")\\s---.*");
	private static boolean parseSigEvent(String line)
	{
		Matcher m = event.matcher(line);
		
		if (m.matches())
			return true;
		
		return false;
	}
}
