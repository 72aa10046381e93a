/*
 * Wraps one temporary file, created with a "NanoHTTPD-" prefix in the given directory and opened
 * for writing at construction. close shuts the stream and deletes the file.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Default strategy for creating and cleaning up temporary files.
 * <p/>
 * <p/>
 * By default, files are created by <code>File.createTempFile()</code> in the
 * directory specified.
 * </p>
 */
public class DiskTempFile implements Resource {

    private File file;

    private OutputStream stream;

    public DiskTempFile(String tempdir) throws IOException {
        file = File.createTempFile("NanoHTTPD-", "", new File(tempdir));
        stream = new FileOutputStream(file);
    }

    @Override
    public void close() {
    	IoUtils.closeQuietly(stream);
        file.delete();
    }

    @Override
    public String getName() {
        // The absolute path of the file, which no longer exists once close has run.
        return file.getAbsolutePath();
    }
}
