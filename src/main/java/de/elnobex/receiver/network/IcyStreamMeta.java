package de.elnobex.receiver.network;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads ICY inline metadata from a stream URL. The parsed map is cached until setStreamUrl clears
 * it or refreshMeta reads it again.
 */
public class IcyStreamMeta {
	/**
	 * The stream URL.
	 */
	protected URL streamUrl;

	private Map<String, String> metadata;

	private boolean isError;


	/**
	 * Constructor
	 *
	 * @param url The stream URL
	 */
	public IcyStreamMeta(URL url) {
		setStreamUrl(url);
		isError = false;
	}

	/**
	 * Helper method to convert a list of integers to a byte array
	 */
	public static byte[] convertIntegers(List<Integer> integers) {
		// byteValue keeps only the low 8 bits, so values from stream.read (0 to 255) map back to
		// the same byte. For example, 200 becomes -56, which is the same bit pattern.
		byte[] ret = new byte[integers.size()];

		Iterator<Integer> iterator = integers.iterator();

		for (int i = 0; i < ret.length; i++) {
			ret[i] = iterator.next().byteValue();
		}

		return ret;
	}

	/**
	 * Parse metadata string
	 *
	 * @param metaString The metadata string (e.g. StreamTitle='Artist - Songname';StreamUrl='http://stream-url.com)
	 * @return Hashmap with available metadata (key => value)
	 */
	public static Map<String, String> parseMetadata(String metaString) {
		Map<String, String> metaData = new HashMap<String, String>();
		// Each part must be one whole key='value' pair. A value that contains ';' is split, and
		// neither half matches, so it is dropped. For example, "StreamTitle='A - B';" gives
		// {StreamTitle=A - B}, and an empty string gives an empty map.
		String[] metaParts = metaString.split(";");
		Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
		Matcher m;
		for (int i = 0; i < metaParts.length; i++) {
			m = p.matcher(metaParts[i]);
			if (m.find()) {
				metaData.put(m.group(1), m.group(2));
			}
		}

		return metaData;
	}

	/**
	 * Reads the stream metadata and stores it in the metadata map.
	 *
	 * @throws Exception
	 */
	private void retrieveMetadata() throws Exception {
		URLConnection con = streamUrl.openConnection();
		// Without this request header no icy-metaint is announced, the offset stays 0 and isError
		// is set.
		con.setRequestProperty("Icy-MetaData", "1");
		con.setRequestProperty("Connection", "close");
		con.setRequestProperty("Accept-Charset", "UTF-8");
		con.setRequestProperty("content-type", "text/plain; charset=utf-8");
		con.connect();
		int metaDataOffset = 0;
		Map<String, List<String>> headers = con.getHeaderFields();
		InputStream stream = con.getInputStream();
		try {
			if (headers.containsKey("icy-metaint")) {
				// Headers are sent via HTTP
				metaDataOffset = Integer.parseInt(headers.get("icy-metaint").get(0));
			} else {
				// Headers are sent within a stream
				StringBuilder strHeaders = new StringBuilder();
				// Reads single bytes until CRLF CRLF or the end of the stream. The length check means
				// at least six bytes must be read before the terminator is tested.
				do {
					int read = stream.read();
					if (read == -1) {
						break;
					}
					strHeaders.append((char) read);
					if (strHeaders.length() > 5 && (strHeaders.substring((strHeaders.length() - 4), strHeaders.length()).equals("\r\n\r\n"))) {
						// end of headers.
						break;
					}
				} while (true);

				// Match headers to get metadata offset within a stream
				Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
				Matcher m = p.matcher(strHeaders.toString());
				if (m.find()) {
					metaDataOffset = Integer.parseInt(m.group(2));
				}
			}

			// In case no data was sent
			if (metaDataOffset == 0) {
				// With no offset, metadata stays null, so the next getMetadata call connects again.
				isError = true;
			} else {
				// Read metadata

				int metaDataLength = 4080;
				boolean moreData;

				int readByte;


				List<Integer> metaData = new ArrayList<>();
				int count = 0;
				// count is 1-based. Bytes 1..offset are audio and are skipped, byte offset+1 holds the
				// length, and the length bytes after it are collected. Until the length byte arrives,
				// the bound is 4080 = 255 × 16, the largest block that can be encoded. For example,
				// offset 16000 and length byte 2 give length 32, and collection ends with count
				// 16033. Zero padding bytes are skipped. A length byte of 0 ends the loop right after
				// it and yields an empty map.
				do {
					readByte = stream.read();
					if (readByte == -1) {
						break;
					}
					count++;
					// the byte after the audio block holds the metadata length in units of 16 bytes
					if (count == metaDataOffset + 1) {
						metaDataLength = readByte * 16;
					}
					moreData = (count > metaDataOffset + 1 && count <= (metaDataOffset + 1 + metaDataLength));

					if (moreData && readByte != 0) {
						metaData.add(readByte);
					}
				} while (count <= (metaDataOffset + metaDataLength));

				byte[] chars = convertIntegers(metaData);

				metadata = parseMetadata(new String(chars, "utf-8"));
				Log.i("IcyMeta 1", new String(chars, "utf-8"));
			}
		} finally {
			stream.close();
		}
	}

	/**
	 * Returns a hashmap containing the available metadata, identified by keys.
	 *
	 * @return Hashmap with the metadata (key => value pairs)
	 * @throws Exception
	 */
	public Map<String, String> getMetadata() throws Exception {
		// Lazy fetch. Only a successful read sets the map, so after an error every call
		// reconnects.
		if (metadata == null) {
			refreshMeta();
		}
		return this.metadata;
	}

	/**
	 * Get the Title of the song that is being played.
	 *
	 * @return String containing the title.
	 * @throws Exception
	 */
	public String getTitle() throws Exception {
		Map<String, String> metadata = getMetadata();

		String title = "";
		if (metadata != null) {
			if (metadata.containsKey("StreamTitle")) {
				title = metadata.get("StreamTitle");
				// Keeps the text after the first '-': "Artist - Song" gives "Song". With no '-',
				// indexOf returns -1 and the whole title is kept.
				title = title.substring(title.indexOf("-") + 1);
				title = title.trim();
			}
		}
		return title;
	}

	/**
	 * Checks if there was an error on retrieving the metadata.
	 *
	 * @return True if there was an error
	 */
	public boolean isError() {
		return isError;
	}

	public void refreshMeta() throws Exception {
		try {
			// An OutOfMemoryError is swallowed after a GC hint, and metadata keeps whatever value
			// it had before.
			retrieveMetadata();
		} catch (OutOfMemoryError e) {
			System.gc();
		}

	}

	public void setStreamUrl(URL streamUrl) {
		// Clearing the cache makes the next getMetadata call read from the new URL.
		metadata = null;
		this.streamUrl = streamUrl;
		isError = false;
	}
}
