/*
 * Orders FileInfo entries with directories before files, then by name in lower case under the
 * default locale. So a directory "b" sorts before a file "A", and "apple" sorts before "Banana".
 */
package cn.m15.mimerix.entry;

import java.util.Comparator;
import java.util.Locale;

public final class FileInfoComparator implements Comparator {
    
    public int compareItems(FileInfo lhs, FileInfo rhs) {
        if (lhs.isDirectory && !rhs.isDirectory)
            return -1;
        else if (rhs.isDirectory && !lhs.isDirectory)
            return 1;
        else
            return lhs.name.toLowerCase(Locale.getDefault()).compareTo(
                    rhs.name.toLowerCase(Locale.getDefault()));
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((FileInfo) lhs, (FileInfo) rhs);
    }
    
}
