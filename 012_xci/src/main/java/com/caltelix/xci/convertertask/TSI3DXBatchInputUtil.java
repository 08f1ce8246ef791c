/*
 * Writes a prepared input-file text into the batch work directory as UTF-8, replacing any existing
 * file of the same name, and returns the file. I/O failures become an XciException carrying the
 * absolute path.
 */
package com.caltelix.xci.convertertask;

import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

class TSI3DXBatchInputUtil {
	@SuppressWarnings("unused")	private TSI3DXBatchInputUtil() {};
	
	static File writeInputFile(String batchWorkDirectory, String content, String inputFileName) throws XciException {
		File inputFile = new File(batchWorkDirectory, inputFileName);
		try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(inputFile), StandardCharsets.UTF_8)) {
			out.write(content);
		} catch (IOException e) {
			throw new XciException("Failed to write input file [" + inputFile.getAbsolutePath() + "]: " + e.getMessage(), e);
		}
		return inputFile;	
	}
	
}
