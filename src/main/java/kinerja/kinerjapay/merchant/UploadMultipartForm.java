/*
 * addFormField and addFilePart each append one part in call order, opened by the boundary line.
 * finish() must come last: it writes the terminating boundary, posts the buffered bytes with the
 * matching Content-Type header, and returns the reply text.
 */
package kinerja.kinerjapay.merchant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST to the same roots as Base.downloadUrl. Parts are collected in
 * memory and sent by finish(), which returns the reply text.
 */
public class UploadMultipartForm {
    private static final String CRLF = "\r\n";
    /**
     * The boundary comes from the clock, so a part whose content happened to contain this exact
     * line would end that part early.
     */
    private final String boundary = "----FormBoundary" + System.currentTimeMillis();
    private final String url;
    /**
     * Whole files are copied into this buffer, so upload size is bounded by available memory.
     */
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public UploadMultipartForm(String kind, String path) {
        // Same routing as Base: kind "web" picks the web root, anything else the mobile root.
        url = new Base().url(kind, path);
    }

    private void write(String text) throws IOException {
        byte[] bytes = text.getBytes("UTF-8");
        body.write(bytes, 0, bytes.length);
    }

    public void addFormField(String name, String value) throws IOException {
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF + CRLF
                + value + CRLF);
    }

    public void addFilePart(String name, File file) throws IOException {
        // Guessed from the file extension only; an unrecognised extension falls back to
        // application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        write("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"" + CRLF + "Content-Type: " + (type == null ? "application/octet-stream" : type)
                + CRLF + CRLF);
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            body.write(buffer, 0, n);
        }
        in.close();
        // The CRLF after the file bytes ends the part, so the next boundary starts on its own
        // line.
        write(CRLF);
    }

    public String finish() throws IOException {
        // Closing delimiter, the boundary followed by "--"; a part added after finish would fall
        // outside the body.
        write("--" + boundary + "--" + CRLF);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
        return Base.readReply(conn.getInputStream());
    }
}
