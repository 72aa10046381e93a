/*
 * Serves requests on one connection. execute reads up to 8192 bytes and finds the blank line that
 * ends the header. It then rewinds the stream to just past that line, decodes the request line and
 * headers, calls the server's serve and writes the response. The body is not read up front:
 * bodyLeft, taken from Content-Length, bounds every later read. parseBody either decodes
 * urlencoded fields or streams multipart parts to files. Errors become plain-text responses,
 * except SocketException, which is passed on.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.channels.Channels;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一个连接上的会话: 逐个读取请求, 交给服务器处理并发回响应.
 * 上传的文件直接写入uploadDir, 路径放在参数"upload_result"里.
 */
public class HttpSessionImpl implements HttpSession {
    /**
     * Both the header buffer size and the mark limit, so the reset in execute stays valid for
     * anything read into the buffer.
     */
    public static final int BUFSIZE = 8192;
    /**
     * Finds name or filename with its quoted value; form-data; name="file"; filename="a.jpg" gives
     * two matches.
     */
    private static final Pattern DISPOSITION_ATTRIBUTE = Pattern.compile("(name|filename)=\"(.*?)\"", Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final ResourceProvider tempFileManager;
    private final OutputStream outputStream;
    private final BufferedInputStream inputStream;
    private final String remoteIp;
    private HttpMethod method;
    private String uri;
    private Map<String, String> parms;
    private Map<String, String> headers;
    /** 请求体中还没读的字节数 */
    private long bodyLeft;
    private String uploadDir;
    /**
     * Upload bytes are written from this position; the file is opened without truncation, so bytes
     * beyond the part are kept.
     */
    private long uploadOffset;
    private String uploadName;

    public HttpSessionImpl(HttpServer server, ResourceProvider tempFileManager, InputStream inputStream, OutputStream outputStream, InetAddress inetAddress) {
        this.server = server;
        this.tempFileManager = tempFileManager;
        this.inputStream = new BufferedInputStream(inputStream, BUFSIZE);
        this.outputStream = outputStream;
        this.remoteIp = inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() ? "127.0.0.1" : inetAddress.getHostAddress();
    }

    public void execute() throws IOException {
        try {
            // Read the first 8192 bytes. The full header should fit in here.
            byte[] buf = new byte[BUFSIZE];
            int splitbyte = 0;
            int rlen = 0;
            int read;
            // Marked first so that, once the header end is known, the stream can rewind and skip
            // exactly the header, leaving the body unread.
            inputStream.mark(BUFSIZE);
            try {
                read = inputStream.read(buf, 0, BUFSIZE);
            } catch (IOException e) {
                read = -1;
            }
            if (read == -1) {
                // the peer or stop() closed the connection
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(outputStream);
                throw new SocketException("NanoHttpd Shutdown");
            }
            // Keeps filling the same buffer until CR LF CR LF appears; a 70-byte header arriving
            // as reads of 40 and 30 bytes is found on the second pass, with rlen and splitbyte
            // both 70.
            while (read > 0) {
                rlen += read;
                splitbyte = findHeaderEnd(buf, rlen);
                if (splitbyte > 0) {
                    break;
                }
                read = inputStream.read(buf, rlen, BUFSIZE - rlen);
            }
            // the body starts right after the header
            inputStream.reset();
            inputStream.skip(splitbyte);

            parms = new HashMap<String, String>();
            headers = new HashMap<String, String>();
            headers.put("remote-addr", remoteIp);
            // Only the upload dir is cleared; uploadOffset and uploadName keep their last values.
            uploadDir = null;
            // Decodes only the rlen bytes read so far; the reader stops at the blank line, so body
            // bytes also in buf are ignored here.
            decodeHeader(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(buf, 0, rlen), "UTF-8")));
            String contentLength = headers.get("content-length");
            // Without Content-Length the body counts as empty, so readBodyByte returns -1 at once.
            bodyLeft = contentLength != null ? Long.parseLong(contentLength) : 0;

            RequestCookies cookies = new RequestCookies(server, headers);
            Response r = server.serve(this);
            if (r == null) {
                throw new ResponseException(ResponseStatus.INTERNAL_ERROR, "SERVER INTERNAL ERROR: Serve() returned a null response.");
            }
            cookies.addResponseCookies(r);
            r.requestMethod = method;
            r.sendResponse(outputStream);
            // a body nobody read (a refused upload) is skipped, so that the next request starts at its first line
            while (readBodyByte() != -1) {
            }
        } catch (SocketException e) {
            // ends the keep-alive loop in SocketHandler, which closes the socket
            throw e;
        } catch (IOException ioe) {
            // Any other I/O failure is answered with a 500 that carries the message, then the
            // output stream is closed.
            new Response(ResponseStatus.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage()).sendResponse(outputStream);
            IoUtils.closeQuietly(outputStream);
        } catch (ResponseException re) {
            new Response(re.getStatus(), "text/plain", re.getMessage()).sendResponse(outputStream);
            IoUtils.closeQuietly(outputStream);
        } finally {
            tempFileManager.release();
        }
    }

    /**
     * Find byte index separating header from body. It must be the last byte of
     * the first two sequential new lines.
     */
    private int findHeaderEnd(final byte[] buf, int rlen) {
        // Example: "GET / HTTP/1.1" followed by CR LF CR LF has its CR at 14 and returns 18; a
        // match is never below 4, so 0 means not found yet.
        for (int splitbyte = 0; splitbyte + 3 < rlen; splitbyte++) {
            if (buf[splitbyte] == '\r' && buf[splitbyte + 1] == '\n' && buf[splitbyte + 2] == '\r' && buf[splitbyte + 3] == '\n') {
                return splitbyte + 4;
            }
        }
        return 0;
    }

    /**
     * Decodes the request line and the headers; header names are kept in lower case.
     */
    private void decodeHeader(BufferedReader in) throws IOException, ResponseException {
        // String.valueOf turns a missing line into "null", which lookup rejects, so an empty
        // request gets BAD_REQUEST instead of a NullPointerException.
        StringTokenizer st = new StringTokenizer(String.valueOf(in.readLine()));
        method = st.hasMoreTokens() ? HttpMethod.lookup(st.nextToken()) : null;
        if (method == null || !st.hasMoreTokens()) {
            throw new ResponseException(ResponseStatus.BAD_REQUEST, "BAD REQUEST: Syntax error. Usage: GET /example/file.html");
        }
        // A target such as /a%20b?x=1 is split at the first '?': x=1 goes into parms and uri
        // becomes "/a b". URLDecoder also turns '+' into a space.
        String uri = st.nextToken();
        // Decode parameters from the URI
        int qmi = uri.indexOf('?');
        if (qmi >= 0) {
            decodeParms(uri.substring(qmi + 1), parms);
            uri = uri.substring(0, qmi);
        }
        this.uri = decodePercent(uri);

        String line = in.readLine();
        // Stops at the blank line or at the end of the bytes read; a repeated header keeps its
        // last value.
        while (line != null && line.trim().length() > 0) {
            int p = line.indexOf(':');
            // Lines without a colon are skipped; names are trimmed and lower-cased and values only
            // trimmed, so lookups such as "content-length" match any casing the client used.
            if (p >= 0) {
                headers.put(line.substring(0, p).trim().toLowerCase(Locale.US), line.substring(p + 1).trim());
            }
            line = in.readLine();
        }
    }

    /**
     * Decodes parameters in percent-encoded URI-format ( e.g.
     * "name=Jack%20Daniels&pass=Single%20Malt" ) and adds them to given Map.
     */
    private void decodeParms(String parms, Map<String, String> p) {
        // Empty pieces between '&'s are dropped, a piece without '=' maps to "", and a repeated
        // name keeps its last value: "a=1&&b&a=2" gives a=2 and b="".
        StringTokenizer st = new StringTokenizer(parms, "&");
        while (st.hasMoreTokens()) {
            String e = st.nextToken();
            int sep = e.indexOf('=');
            if (sep >= 0) {
                p.put(decodePercent(e.substring(0, sep)).trim(), decodePercent(e.substring(sep + 1)));
            } else {
                p.put(decodePercent(e).trim(), "");
            }
        }
    }

    private String decodePercent(String str) {
        try {
            return URLDecoder.decode(str, "UTF8");
        } catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }

    @Override
    public void parseBody(Map<String, String> files) throws IOException, ResponseException {
        String contentType = headers.get("content-type");
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            // Everything after "boundary=", whose length is the 9, is the boundary: "abc" gives
            // the delimiter CR LF "--abc".
            int boundary = contentType.indexOf("boundary=");
            if (boundary < 0) {
                throw new ResponseException(ResponseStatus.BAD_REQUEST, "BAD REQUEST: Content type is multipart/form-data but boundary missing.");
            }
            decodeMultipartData(("\r\n--" + contentType.substring(boundary + 9)).getBytes("US-ASCII"), files);
        } else {
            // application/x-www-form-urlencoded
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b = readBodyByte(); b != -1; b = readBodyByte()) {
                body.write(b);
            }
            decodeParms(body.toString("UTF-8"), parms);
        }
    }

    /**
     * Reads the parts straight from the socket: fields go into the parameters,
     * a file into uploadDir (or a temporary file when no upload dir is set).
     */
    private void decodeMultipartData(byte[] delimiter, Map<String, String> files) throws IOException {
        // the first delimiter has no CRLF before it
        readPart(delimiter, 2, new ByteArrayOutputStream());
        // "--" after a delimiter ends the body, CRLF starts another part
        while (readBodyByte() == '\r' && readBodyByte() == '\n') {
            String name = null;
            String fileName = null;
            // readLine returns "" at the end of the body too, so a cut-off header block ends the
            // loop.
            for (String line = readLine(); line.length() > 0; line = readLine()) {
                if (line.toLowerCase(Locale.US).startsWith("content-disposition:")) {
                    Matcher matcher = DISPOSITION_ATTRIBUTE.matcher(line);
                    while (matcher.find()) {
                        if (matcher.group(1).equalsIgnoreCase("filename")) {
                            fileName = matcher.group(2);
                        } else {
                            name = matcher.group(2);
                        }
                    }
                }
            }
            // A part without a filename is a plain field, buffered in memory and stored as UTF-8
            // text under its name.
            if (fileName == null) {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                readPart(delimiter, 0, value);
                parms.put(name, value.toString("UTF-8"));
            } else {
                // With an upload dir the name comes from uploadFile; otherwise the File is built
                // from the name of a newly opened temporary resource.
                File file = uploadDir != null ? uploadFile(fileName) : new File(tempFileManager.openResource().getName());
                // Opened without truncation and positioned at uploadOffset: with an offset of
                // 1000, the part's first byte lands at byte 1000 of the file.
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                raf.seek(uploadOffset);
                OutputStream out = new BufferedOutputStream(Channels.newOutputStream(raf.getChannel()));
                try {
                    // Flushed inside the try, so a failure writing the last buffered bytes is
                    // thrown from here.
                    readPart(delimiter, 0, out);
                    out.flush();
                } finally {
                    IoUtils.closeQuietly(out);
                }
                files.put(name, file.getAbsolutePath());
                parms.put(name, fileName);
                // Set only for uploads into uploadDir; with several file parts, the last one wins.
                if (uploadDir != null) {
                    parms.put("upload_result", file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * The uploaded file keeps the name the client sent (without any folder),
     * or takes uploadName when that name is empty or already taken.
     */
    private File uploadFile(String fileName) {
        // Keeps what follows the last '/' or '\', so C:\pics\a.jpg becomes a.jpg; a name with
        // neither stays whole.
        String baseName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
        File file = new File(uploadDir, baseName);
        // With uploadName u1, an existing a.jpg becomes u1_a.jpg and an empty name becomes u1.
        if (baseName.length() == 0 || file.exists()) {
            file = new File(uploadDir, baseName.length() == 0 ? uploadName : uploadName + "_" + baseName);
        }
        return file;
    }

    /**
     * Copies the body to out up to the next delimiter; matched bytes of it
     * count as read already.
     */
    private void readPart(byte[] delimiter, int matched, OutputStream out) throws IOException {
        // Counts how much of the delimiter has matched; on a mismatch, that prefix is treated as
        // data. Example: with delimiter CR LF "--ab" and input CR LF "x", it writes CR LF, then x.
        while (matched < delimiter.length) {
            int b = readBodyByte();
            if (b == -1) {
                throw new IOException("multipart body ends before its boundary");
            }
            if (b == delimiter[matched]) {
                matched++;
            } else {
                out.write(delimiter, 0, matched);
                // the delimiter holds one CR, at its start, so only a CR can start it again
                if (b == delimiter[0]) {
                    matched = 1;
                } else {
                    matched = 0;
                    out.write(b);
                }
            }
        }
    }

    /**
     * Reads a body line up to LF, dropping every CR, and decodes it as UTF-8; at the body's end it
     * returns whatever it has, possibly "".
     */
    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = readBodyByte(); b != -1 && b != '\n'; b = readBodyByte()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }

    /**
     * @return the next byte of the body, or -1 at its end
     */
    private int readBodyByte() throws IOException {
        // Every body read goes through here, so no read runs past Content-Length into the next
        // request.
        if (bodyLeft <= 0) {
            return -1;
        }
        int b = inputStream.read();
        bodyLeft = b == -1 ? 0 : bodyLeft - 1;
        return b;
    }

    @Override
    public final Map<String, String> getParms() {
        return parms;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public final String getUri() {
        return uri;
    }

    @Override
    public final HttpMethod getMethod() {
        return method;
    }

    public void setUploadDir(String uploadDir) {
        this.uploadDir = uploadDir;
    }

    /**
     * Unlike uploadDir, this is not cleared by execute, so it stays for later calls to execute
     * until set again.
     */
    public void setUploadOffset(long uploadOffset) {
        this.uploadOffset = uploadOffset;
    }

    public void setUploadName(String uploadName) {
        this.uploadName = uploadName;
    }
}
