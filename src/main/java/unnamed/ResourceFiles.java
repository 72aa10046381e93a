/*
 * Opens resources by path: compiled XML through the asset manager of FeedbackConfig.context, which
 * must be set before the first call, and plain disk files as InputStreams that the caller must
 * close.
 */
package unnamed;

import android.content.res.XmlResourceParser;

import com.sytadex.go.feedback.common.FeedbackConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceFiles {

  public static XmlResourceParser openXmlParser(String path) throws IOException {
    // LayoutInflater needs compiled XML, which only the APK holds, so the path is one inside the
    // APK. A missing file throws.
    return FeedbackConfig.context.getAssets().openXmlResourceParser(path);
  }


  public static InputStream openStream(String path) {
    // A file on disk. Null when it does not open, or when no path was set.
    try {
      return new FileInputStream(path);
    } catch (Exception e) {
      return null;
    }
  }
}
