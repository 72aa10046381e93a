/*
 * Builds typed cache keys, picks the language order and loads strings from properties files into
 * ResourceCache.
 */
package unnamed;

import android.text.TextUtils;

import com.sytadex.go.feedback.common.ResourceCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Properties;

public final class ResourceUtils {

  // Strings and drawables share one cache, so the same id gets a different key for each.
  public static String stringKey(String id) {
    // Example: id "title" gives "string:title" here and "drawable:title" below.
    return "string:" + id;
  }


  public static String drawableKey(String id) {
    return "drawable:" + id;
  }


  // The alternate strings are the Chinese ones. They come first when the phone's language is
  // Chinese.
  public static boolean preferAlternate() {
    // Only the language part is compared, so zh_CN and zh_TW both count.
    return Locale.CHINESE.getLanguage().equals(Locale.getDefault().getLanguage());
  }


  /**
   * Reads id from a strings file in properties form (UTF-8, "id=text" lines). Returns null when
   * the file or the id is missing. Text found in the first-choice source is cached.
   */
  public static String loadString(String source, String id, boolean first) {
    String text = null;

    InputStream is = ResourceFiles.openStream(source);
    if (is != null) {
      // Closing the reader also closes is. An IOException while reading is logged and gives null,
      // the same as a missing id.
      try (Reader reader = new InputStreamReader(is, "UTF-8")) {
        Properties props = new Properties();
        props.load(reader);
        text = props.getProperty(id);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Results from other sources are returned but not cached.
    if (first && text != null) {
      ResourceCache.getInstance().put(stringKey(id), text);
    }
    return text;
  }
}
