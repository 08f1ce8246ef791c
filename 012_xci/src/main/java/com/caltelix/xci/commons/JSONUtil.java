/*
 * Reads an entire file as UTF-8 text and parses it into one JSON object.
 */
package com.caltelix.xci.commons;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class JSONUtil {
	public static JSONObject parseJSONFile(File file) throws FileNotFoundException, IOException {
		try (InputStream is = new FileInputStream(file.getAbsolutePath())) {
			String jsonTxt = IOUtils.toString(is, "UTF-8");
			// Text that is not a single JSON object, such as an array, makes this throw an
			// unchecked JSONException; the stream still closes.
			return new JSONObject(jsonTxt);
		}
	}
}
