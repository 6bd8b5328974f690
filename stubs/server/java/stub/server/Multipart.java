package stub.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: reads request bodies, form-encoded (leniently, as the app sends
 * some values unencoded) or multipart/form-data.
 */
final class Multipart {
	/** An uploaded file part. */
	static final class Part {
		final String filename;
		final byte[] data;

		Part(String filename, byte[] data) {
			this.filename = filename;
			this.data = data;
		}
	}

	private Multipart() {
	}

	/** Splits a=b&c=d; '+' is a space, %XX a byte, anything else is kept as sent. */
	static void form(byte[] body, Map<String, String> fields) {
		int start = 0;
		for (int i = 0; i <= body.length; i++) {
			if (i < body.length && body[i] != '&')
				continue;
			int eq = start;
			while (eq < i && body[eq] != '=')
				eq++;
			if (i > start)
				fields.put(decode(body, start, eq), eq < i ? decode(body, eq + 1, i) : "");
			start = i + 1;
		}
	}

	private static String decode(byte[] b, int from, int to) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = from; i < to; i++) {
			if (b[i] == '+')
				out.write(' ');
			else if (b[i] == '%' && i + 2 < to && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else
				out.write(b[i]);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	private static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	static void multipart(String contentType, byte[] body, Map<String, String> fields, Map<String, Part> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!bm.find())
			return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), start) + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (start < 2 || next < 0 || head < 0 || head > next)
				break;
			int end = next >= 2 && body[next - 2] == '\r' && body[next - 1] == '\n' ? next - 2 : next;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end));
			String name = attr(headers, "name"), filename = attr(headers, "filename");
			if (name != null) {
				if (filename != null)
					files.put(name, new Part(filename, data));
				else
					fields.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		Matcher m = Pattern.compile("(?i)(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++)
				if (hay[i + j] != needle[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
