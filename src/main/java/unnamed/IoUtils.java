/*
 * Only IOException is swallowed; a RuntimeException thrown by close still reaches the caller.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭流和socket, 忽略null和异常
 */
public class IoUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
