/*
 * Static fields shared across the process: a Context, the folder for compiled layouts, two strings
 * files, the ordered drawable folders and the density that bitmaps are scaled for.
 */
package com.sytadex.go.feedback.common;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Set by the caller before FeedbackResources is used.
 */
public final class FeedbackConfig {
  public static Context context;
  // Folder inside the APK that holds the compiled layouts, e.g. "res/layout/".
  public static String layoutPath;
  // Strings files on disk (see ResourceUtils.loadString). The alternate one holds the Chinese
  // strings.
  public static String defaultStringSource;
  public static String alternateStringSource;
  // Folders that drawables are looked up in, in order.
  public static List<ResourceSource> resourceSources = new ArrayList<ResourceSource>();
  // Density in dpi that loaded bitmaps are scaled for.
  public static int targetDensity;
}
