/*
 * Turns an input stream into one string.
 */
package com.gartazo.usashopping;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class RestClient {

	/**
	 * Reads the whole stream as UTF-8 text, one line after another.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,
				StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				// readLine drops line endings, so each line, the last included, gets a single \n.
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			// On a read error the text read so far is returned.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
