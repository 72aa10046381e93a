/*
 * Tracks temporary disk files for one connection. openResource creates a DiskTempFile under
 * java.io.tmpdir and records it. release closes, and so deletes, every recorded file, then empties
 * the list.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * ResourceProvider strategy for saving/loading temporary files.
 * <p/>
 * <p/>
 * These files are created as {@link DiskTempFile} in the
 * java.io.tmpdir directory.
 * </p>
 */
public class DefaultTempFileManager implements ResourceProvider {

    private final String tempDir;

    private final List tempFiles;

    public DefaultTempFileManager() {
        tempDir = System.getProperty("java.io.tmpdir");
        tempFiles = new ArrayList();
    }

    @Override
    public Resource openResource() throws IOException {
        DiskTempFile tempFile = new DiskTempFile(tempDir);
        tempFiles.add(tempFile);
        return tempFile;
    }

    @Override
    public void release() {
    	// Exceptions are ignored per file, so one failing close does not stop the rest from being
    	// released.
    	for (Resource file : (List<Resource>) tempFiles) {
    		try {
    			file.close();
    		} catch (Exception ignored) {
    		}
    	}
        tempFiles.clear();
    }

}
