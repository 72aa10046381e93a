/*
 * Loads feedback UI layouts, strings and drawables by name from file-based sources set in
 * FeedbackConfig. Strings and drawables are first looked up in the ResourceCache singleton.
 * Strings then try the source chosen by ResourceUtils.preferAlternate() and fall back to the other
 * source. Drawables then try each resource source in order; the first one that decodes is cached
 * and returned.
 */
package com.sytadex.go.feedback.common;

import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import unnamed.ResourceFiles;
import unnamed.ResourceUtils;

public final class FeedbackResources {

  public static View inflateLayout(String id) {
    View v = null;

    XmlResourceParser parser = null;
    try {
      // Adds ".xml" unless the trimmed id already ends with it; a null or empty id is left
      // unchanged. Any failure returns null, and the parser is closed in finally.
      if (!TextUtils.isEmpty(id) && !id.trim().endsWith(".xml")) {
        id = id + ".xml";
      }
      parser = ResourceFiles.openXmlParser(FeedbackConfig.layoutPath + id);
      v = LayoutInflater.from(FeedbackConfig.context).inflate(parser, null, false);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (parser != null) {
        parser.close();
      }
    }
    return v;
  }


  public static String getStringResource(String id) {
    String text = null;

    String key = ResourceUtils.stringKey(id);
    Object obj = ResourceCache.getInstance().get(key);
    // A cached value is used only if it is a non-empty String.
    if (obj != null && obj instanceof String) {
      text = String.valueOf(obj);
    }

    if (TextUtils.isEmpty(text)) {
      if (ResourceUtils.preferAlternate()) {
        text = ResourceUtils.loadString(FeedbackConfig.alternateStringSource, id, true);
        if (TextUtils.isEmpty(text)) {
          text = ResourceUtils.loadString(FeedbackConfig.defaultStringSource, id, false);
        }
      } else {
        text = ResourceUtils.loadString(FeedbackConfig.defaultStringSource, id, true);
        if (TextUtils.isEmpty(text)) {
          text = ResourceUtils.loadString(FeedbackConfig.alternateStringSource, id, false);
        }
      }
    }
    return text;
  }


  public static Drawable getDrawableResource(String id) {
    BitmapDrawable drawable = null;

    String key = ResourceUtils.drawableKey(id);
    Object obj = ResourceCache.getInstance().get(key);
    // A cached BitmapDrawable or raw Bitmap is used only if its bitmap is non-null and not
    // recycled; a raw Bitmap is wrapped in a drawable. Any other cached type leads to a reload.
    if (obj != null) {
      if (obj instanceof BitmapDrawable) {
        drawable = (BitmapDrawable) obj;
        Bitmap bmp = drawable.getBitmap();
        if (bmp == null || bmp.isRecycled()) {
          drawable = null;
        }
      } else if (obj instanceof Bitmap) {
        Bitmap bmp = (Bitmap) obj;
        if (bmp == null || bmp.isRecycled()) {
          drawable = null;
        } else {
          drawable = new BitmapDrawable(bmp);
        }
      }
    }

    if (drawable == null) {
      Iterator<ResourceSource> iterator = FeedbackConfig.resourceSources.iterator();
      Drawable d = null;
      while (iterator.hasNext()) {
        String path = iterator.next().path + id;
        InputStream is = ResourceFiles.openStream(path);
        if (is != null) {
          try {
            // Errors are caught here, so a source that fails to decode moves the loop on to the
            // next source. The stream is closed in finally even when the method returns.
            d = Drawable.createFromStream(is, id);
            if (d instanceof BitmapDrawable) {
              ((BitmapDrawable) d).setTargetDensity(FeedbackConfig.targetDensity);
            } else if (d instanceof NinePatchDrawable) {
              ((NinePatchDrawable) d).setTargetDensity(FeedbackConfig.targetDensity);
            }
            ResourceCache.getInstance().put(ResourceUtils.drawableKey(id), d);
            return d;
          } catch (Error e) {
            e.printStackTrace();
          } finally {
            try {
              is.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
          }
        }
      }
      // Null when no source could be opened or decoded.
      return d;
    }
    return drawable;
  }
}
