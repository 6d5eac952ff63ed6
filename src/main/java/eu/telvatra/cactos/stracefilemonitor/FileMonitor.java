package eu.telvatra.cactos.stracefilemonitor;

import eu.telvatra.cactos.straceparser.StraceParser;
import eu.telvatra.cactos.straceparser.SysCallHandler;
import eu.telvatra.cactos.straceparser.syscalls.Close;
import eu.telvatra.cactos.straceparser.syscalls.Open;
import eu.telvatra.cactos.straceparser.syscalls.Read;
import eu.telvatra.cactos.straceparser.syscalls.SysCall;
import eu.telvatra.cactos.straceparser.syscalls.Write;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileMonitor {
	
	private static final int FILEACCESS_READ = 1;
	private static final int FILEACCESS_WRITE = 2;
	
	/**
	 * Maps a process's file descriptor, keyed by pid and descriptor, to the name seen in its open
	 * call; close in the same process removes it. It is static, so it is shared by every parser
	 * built here and kept across parse calls.
	 */
	private static final Map<String, String> openFiles = new HashMap<>();
	/**
	 * Per file name, running byte totals keyed by FILEACCESS_READ or FILEACCESS_WRITE; print
	 * empties it.
	 */
	private static final Map<String, Map<Integer, Long>> fileaccess = new HashMap<>();
	
	public static void parse(String filename) throws IOException
	{
		StraceParser parser = createParser();
		parser.parseFile(filename);
		print();
	}
	
	public static void parse(BufferedReader br) throws IOException
	{
		StraceParser parser = createParser();
		parser.parse(br);
		print();
	}
	
	private static StraceParser createParser()
	{
		StraceParser parser =  new StraceParser();
		
		parser.addSysCallHandler(Open.class, new SysCallHandler() {
			@Override
			public void handle(SysCall sysCall) {
				Open open = (Open)sysCall;
				openFiles.put(open.getPid() + " " + open.getFileDesc(), open.getFileName());
			}
		});
		
		parser.addSysCallHandler(Close.class, new SysCallHandler() {
			@Override
			public void handle(SysCall sysCall) {
				Close close = (Close)sysCall;
				openFiles.remove(close.getPid() + " " + close.getFileDesc());
			}
		});
		
		parser.addSysCallHandler(Read.class, new SysCallHandler(){
			@Override
			public void handle(SysCall sysCall) {
				Read read = (Read)sysCall;
				String filename = lookupFilename(read.getPid(), read.getFileDescriptior());
				
				if (filename == null)
					return;
				
				long reads = read.getDataRead();
				
				// The inner map is created on the first access to a file, so a file gets an entry
				// only once a read or write resolves to it.
				if (!fileaccess.containsKey(filename))
					fileaccess.put(filename, new HashMap<>());
				
				// Adds to the earlier total: reads of 100 and 50 bytes store 150.
				if (fileaccess.get(filename).containsKey(FILEACCESS_READ))
					reads += fileaccess.get(filename).get(FILEACCESS_READ);
				
				fileaccess.get(filename).put(FILEACCESS_READ, reads);
			}
		});
		
		parser.addSysCallHandler(Write.class, new SysCallHandler(){
			@Override
			public void handle(SysCall sysCall) {
				Write write = (Write)sysCall;
				String filename = lookupFilename(write.getPid(), write.getFileDescriptior());
				
				if (filename == null)
					return;
				
				long writes = write.getDataWritten();
				
				if (!fileaccess.containsKey(filename))
					fileaccess.put(filename, new HashMap<>());
				
				if (fileaccess.get(filename).containsKey(FILEACCESS_WRITE))
					writes += fileaccess.get(filename).get(FILEACCESS_WRITE);
				
				fileaccess.get(filename).put(FILEACCESS_WRITE, writes);
			}
		});
		
		return parser;
	}
	
	private static void print()
	{
		System.out.println("Filename\tRead [Byte]\tWritten [Byte]");
		
		Iterator<Map.Entry<String, Map<Integer, Long>>> it = fileaccess.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<String, Map<Integer, Long>> pair = it.next();
	        String filename = pair.getKey();
	        Map<Integer, Long> accesses = pair.getValue();
	        // A file that was only written prints 0 read bytes, and the reverse.
	        long reads = accesses.containsKey(FILEACCESS_READ) ? accesses.get(FILEACCESS_READ) : 0;
	        long writes = accesses.containsKey(FILEACCESS_WRITE) ? accesses.get(FILEACCESS_WRITE) : 0;
	        
	        System.out.println(filename + "\t" + reads + "\t" + writes);
	        
	        // Removing each printed entry leaves fileaccess empty, so a later parse reports only
	        // its own totals; openFiles is not cleared.
	        it.remove();
	    }
	}
	
	/**
	 * Uses descriptors this pid opened in the trace first. Otherwise it falls back to the process's
	 * /proc fd links. Returns null if neither source knows the descriptor or /proc cannot be read.
	 */
	private static String lookupFilename(String pid, int fileDescriptor)
	{
		if (openFiles.containsKey(pid + " " + fileDescriptor))
			return openFiles.get(pid + " " + fileDescriptor);
		
		// try to resolve filename from /proc
		HashMap<Integer, String> currentlyOpenFiles = new HashMap<>();
		
		try {
			readOpenFiles(pid, currentlyOpenFiles);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		if (currentlyOpenFiles.containsKey(fileDescriptor))
			return currentlyOpenFiles.get(fileDescriptor);
		
		return null;
	}
	
	private static void readOpenFiles(String pid, HashMap<Integer, String> currentlyOpenFiles) throws IOException
	{
		File directory = new File("/proc/" + pid + "/fd");
		
		// A missing directory, such as for an exited process, or one that cannot be listed yields
		// no entries rather than an error.
		File[] files = directory.listFiles();
		if (files == null)
		{
			return;
		}
		
		
		for (final File file : files) {
			// isFile follows the link, so only descriptors pointing at regular files are recorded.
			if (!file.isFile())
				continue;
			// Entry names are descriptor numbers, and each link target is the open file's path.
			int fd = Integer.valueOf(file.getName());
			String filename = Files.readSymbolicLink(file.toPath()).toString();
			currentlyOpenFiles.put(fd, filename);
		}
		
	}
}
