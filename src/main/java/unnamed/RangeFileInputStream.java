/*
 * A FileInputStream that reports a fixed range length from available().
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class RangeFileInputStream extends FileInputStream {
    final MediaFileHandler owner;
    final long             remaining;

    RangeFileInputStream(MediaFileHandler owner, File file, long rangeLength) throws FileNotFoundException {
        super(file);
        this.owner     = owner;
        this.remaining = rangeLength;
    }

    @Override
    public int available() {
        // The value never shrinks as bytes are read, and the int cast truncates lengths above
        // Integer.MAX_VALUE.
        return (int)remaining;
    }
}
