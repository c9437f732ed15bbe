/*
 * Single shared uploader that sends bytes with an HTTP PUT to a fixed host plus the given path and
 * reports whether the response code was in the 2xx range. A Content-MD5 set beforehand applies to
 * the next upload only.
 */
package me.tenyears.things.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads files to the image host; images are then read at the same host and path.
 */
public class UpYun {
	private static final String HOST = "http://images.example";
	private static UpYun instance;
	private String contentMD5;

	public static synchronized UpYun getInstance() {
		if (instance == null) {
			instance = new UpYun();
		}
		return instance;
	}

	private UpYun() {
	}

	public void setContentMD5(String contentMD5) {
		this.contentMD5 = contentMD5;
	}

	public boolean writeFile(String path, byte[] data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HOST + path).openConnection();
		try {
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			if (contentMD5 != null) {
				conn.setRequestProperty("Content-MD5", contentMD5);
				// Cleared once it is sent, so the checksum is not reused for a later upload with
				// different data.
				contentMD5 = null;
			}
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} finally {
			conn.disconnect();
		}
	}
}
