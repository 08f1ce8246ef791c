package com.caltelix.xci.ui.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * 
 * simple runnable to keep and deliver stream contents
 * 
 */
public class ProcessOutputReader implements Runnable {

	private static final Logger LOG = Logger.getLogger(ProcessOutputReader.class);

	
	// internal thread to run reading the stream contents of the passed <code>inputStream</code>
	Thread				thread		= null;
	
	// read stream content to be delivered by <code>getMessage()</code>
	volatile String 	message		= null;
	
	// string to add to separate every new line steam
	String				lineEndString = " ";
	
	// stream to be read from
	InputStream			inputStream		= null;

	/**
	 * constructor to passes the input stream reference
	 * 
	 * @param stream output stream of passed process (never null)
	 */
	public ProcessOutputReader(InputStream stream) {
		this.inputStream = stream;
	}

	/**
	 * constructor to passes the input stream reference
	 * 
	 * @param stream output stream of passed process (never null)
	 * @param lineEndString string appended after every read line
	 */
	public ProcessOutputReader(InputStream stream, String lineEndString) {
		this.inputStream = stream;
		this.lineEndString = lineEndString;
	}
	
	/** start the thread and read all std out contents */
	public void start() {
		// Reading runs on its own thread so a process that fills its output pipe does not block
		// the caller.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// message stays null until the whole stream has been read; nothing joins the thread, so
		// the caller must wait for the process before reading it.
		message = getProcessOutput();
	}

	/**
	 * check if any message on the passed stream has been read (use only after the process is finished!) <br/>
	 * 
	 * @return the read stream content. null if the stream has not been read yet.
	 */
	public String getMessage() {
		return message;
	}

	/** the process output reader (read everything from the stream and return it as one string) */
	public String getProcessOutput() {
		
		String result = "";
		
		try (BufferedReader errorStreamReader = new BufferedReader(new InputStreamReader(inputStream))) {

			String line = null;
			while ((line = errorStreamReader.readLine()) != null) {
				// Each line keeps its separator, so the result ends with one trailing
				// lineEndString when the stream had output; an empty stream gives "".
				result += line + lineEndString;
			}
			inputStream.close();
		} catch (IOException e) {
			// A read failure is only logged; the lines read so far are still returned.
			LOG.error("failed to read process output", e);
		}
		
		return result;
	}

}
