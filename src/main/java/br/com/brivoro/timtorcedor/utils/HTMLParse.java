/*
 * Reads an Android raw resource into a string and then replaces placeholder tokens in it. Call
 * useRawFileWith first, because replaceToken works on htmlContent, which stays null until a file
 * is loaded. useRawFileWith returns this, so the load can be chained from the constructor.
 */
package br.com.brivoro.timtorcedor.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HTMLParse {
	
	public String htmlContent;
	private Context context;

	public HTMLParse(Context context) {
		this.context = context;
	}

	public HTMLParse useRawFileWith(final int resourceId) {
        htmlContent = loadRawFileWith(resourceId);
        return this;
    }
	
	/**
	 * A read failure becomes an IllegalArgumentException that carries the resource id. The stream
	 * is closed after the content has been read.
	 */
	private String loadRawFileWith(final int resourceId) {
        final InputStream inputStream = context.getResources().openRawResource(resourceId);

        String rawFileAsString = "";

        try {
            rawFileAsString = readFully(inputStream);
            inputStream.close();
        } catch (final IOException e) {
            throw new IllegalArgumentException("Error when try to read File with resource ID : "
                    + resourceId);
        }

        return rawFileAsString;
    }
		
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1. The bytes are decoded with the
	 * platform default charset.
	 */
	private static String readFully(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buffer = new byte[1024];

        for (int length = 0; (length = inputStream.read(buffer)) != -1;) {
            baos.write(buffer, 0, length);
        }

        return new String(baos.toByteArray());
    }

	/**
	 * Replaces every literal occurrence of token in the loaded text, not just the first.
	 */
	public void replaceToken(String token, String value) {
		htmlContent = htmlContent.replace(token, value);
	}
}
