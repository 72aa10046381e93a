/*
 * Writes an HTTP/1.1 response to a stream. The status line comes from IStatus.getDescription,
 * followed by Content-Type, a generated Date unless one was added, the added headers, and
 * Connection: keep-alive unless present. The body then goes either chunked or with a
 * Content-Length taken from data.available(), and data is closed afterwards. requestMethod and
 * chunked are read only in sendResponse, so they must be set before it; HEAD never gets a body.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * HTTP response. Return one of these from serve().
 */
public class Response {
    /** HTTP status code after processing, e.g. "200 OK" */
    protected IStatus status;
    /** MIME type of content, e.g. "text/html" */
    protected String mimeType;
    /** Data of the response, may be null. */
    protected InputStream data;
    /** Headers for the HTTP response. Use addHeader() to add lines. */
    protected Map<String, String> headers = new HashMap<String, String>();
    /** The request method that spawned this response. */
    protected HttpMethod requestMethod;
    /** Use chunkedTransfer */
    protected boolean chunked;

    public Response(IStatus status, String mimeType, InputStream data) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
    }

    /**
     * Convenience method that makes an InputStream out of given text.
     */
    public Response(IStatus status, String mimeType, String txt) {
        this.status = status;
        this.mimeType = mimeType;
        try {
            // Body bytes are UTF-8, so Content-Length counts bytes: "é" is 2. A null txt gives no
            // body and Content-Length 0. UTF-8 is a required charset, so the catch is not reached
            // in practice.
            this.data = txt != null ? new ByteArrayInputStream(txt.getBytes("UTF-8")) : null;
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
    }

    /**
     * Adds given line to the header.
     */
    public void addHeader(String name, String value) {
        // The same name replaces the earlier value; keys are case-sensitive here and are written
        // in HashMap order.
        headers.put(name, value);
    }

    /**
     * Sends given response to the socket.
     */
    protected void sendResponse(OutputStream outputStream) {
        // A new formatter per call, since SimpleDateFormat is not thread-safe; the US locale keeps
        // English day and month names.
        final SimpleDateFormat gmtFrmt = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        gmtFrmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            if (status == null) {
                throw new Error("sendResponse(): Status can't be null.");
            }
            // PrintWriter does not throw on write failure, so header errors never reach the catch;
            // only raw stream and data errors do.
            final PrintWriter pw = new PrintWriter(outputStream);
            // Gives e.g. "HTTP/1.1 200 OK \r\n", with a space before the CRLF.
            pw.print("HTTP/1.1 " + status.getDescription() + " \r\n");
            if (mimeType != null) {
                pw.print("Content-Type: " + mimeType + "\r\n");
            }
            // Only the exact key "Date" suppresses the generated one.
            if (headers.get("Date") == null) {
                pw.print("Date: " + gmtFrmt.format(new Date()) + "\r\n");
            }
            for (String key : headers.keySet()) {
                pw.print(key + ": " + headers.get(key) + "\r\n");
            }
            sendConnectionHeaderIfNotAlreadyPresent(pw, headers);

            // HEAD always takes the Content-Length branch, where sendBody writes nothing.
            if (requestMethod != HttpMethod.HEAD && chunked) {
                sendAsChunked(outputStream, pw);
            } else {
                // Taken once from available(). For the String constructor this is the whole byte
                // count, e.g. 5 for "hello"; for other streams, only what available() reports is
                // sent.
                int pending = data != null ? data.available() : 0;
                sendContentLengthHeaderIfNotAlreadyPresent(pw, headers, pending);
                pw.print("\r\n");
                // Flushes the header text out of the PrintWriter before body bytes go straight to
                // outputStream, so the two stay in order.
                pw.flush();
                sendBody(outputStream, pending);
            }
            outputStream.flush();
            IoUtils.closeQuietly(data);
        } catch (IOException ioe) {
            // Couldn't write? No can do.
        }
    }

    protected void sendContentLengthHeaderIfNotAlreadyPresent(PrintWriter pw, Map<String, String> header, int size) {
        if (!headerAlreadySent(header, "content-length")) {
            pw.print("Content-Length: " + size + "\r\n");
        }
    }

    protected void sendConnectionHeaderIfNotAlreadyPresent(PrintWriter pw, Map<String, String> header) {
        if (!headerAlreadySent(header, "connection")) {
            pw.print("Connection: keep-alive\r\n");
        }
    }

    private boolean headerAlreadySent(Map<String, String> header, String name) {
        for (String headerName : header.keySet()) {
            if (headerName.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs non-null data. Each chunk is a hex length line, the bytes and a CRLF; a full buffer is
     * "4000". A zero-length chunk ends the body.
     */
    protected void sendAsChunked(OutputStream outputStream, PrintWriter pw) throws IOException {
        pw.print("Transfer-Encoding: chunked\r\n");
        pw.print("\r\n");
        pw.flush();
        final byte[] buff = new byte[16 * 1024];
        int read;
        while ((read = data.read(buff)) > 0) {
            outputStream.write(String.format("%x\r\n", read).getBytes());
            outputStream.write(buff, 0, read);
            outputStream.write("\r\n".getBytes());
        }
        outputStream.write("0\r\n\r\n".getBytes());
    }

    /**
     * Sends <code>pending</code> bytes of the data, none for a HEAD request.
     */
    protected void sendBody(OutputStream outputStream, int pending) throws IOException {
        if (requestMethod == HttpMethod.HEAD || data == null) {
            return;
        }
        final byte[] buff = new byte[16 * 1024];
        // Example: pending 40000 reads 16384, 16384 and 7232; an earlier end of stream stops the
        // loop with the rest unsent.
        while (pending > 0) {
            int read = data.read(buff, 0, Math.min(pending, buff.length));
            if (read <= 0) {
                break;
            }
            outputStream.write(buff, 0, read);
            pending -= read;
        }
    }
}
