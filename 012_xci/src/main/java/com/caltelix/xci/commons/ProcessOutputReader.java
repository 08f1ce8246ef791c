/*
 * Drains an input stream into one string on a separate thread, appending lineEndString (a space by
 * default) after every line so that multi-line output ends up on a single line. getMessage()
 * returns null until run() has completed and stored the result.
 */
package com.caltelix.xci.commons;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessOutputReader implements Runnable {

	private static final Logger LOG = LogManager.getLogger(ProcessOutputReader.class);

	Thread thread = null;
	/**
	 * volatile so that the value written by the reader thread is visible to the thread calling
	 * getMessage.
	 */
	volatile String message = null;
	String lineEndString = " ";
	InputStream inputStream = null;

	public ProcessOutputReader(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public ProcessOutputReader(InputStream inputStream, String lineEndString) {
		this.inputStream = inputStream;
		this.lineEndString = lineEndString;
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		message = getProcessOutput();
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Can also be called directly on the caller's thread. On an IOException the error is logged
	 * and the text read so far is returned. For example, lines "a" and "b" with the default
	 * separator give "a b ".
	 */
	public String getProcessOutput() {
		String message = "";

		try (BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
			String line = null;
			while ((line = br.readLine()) != null)
				message += line + lineEndString;
			inputStream.close();
		} catch (IOException e) {
			ExceptionFormater.logException(LOG, "failed to read process output", e);
		}

		return message;
	}
}
