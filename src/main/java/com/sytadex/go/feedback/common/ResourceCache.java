/*
 * Holds a process-wide map from keys to values, kept through SoftReference. The garbage collector
 * can clear entries under memory pressure, and get then returns null.
 */
package com.sytadex.go.feedback.common;

import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class ResourceCache {
  private static ResourceCache instance = null;
  public HashMap<String, SoftReference<Object>> cache;

  private ResourceCache() {
    this.cache = new HashMap<String, SoftReference<Object>>();
  }


  public static ResourceCache getInstance() {
    if (instance == null) {
      instance = new ResourceCache();
    }
    return instance;
  }


  public final Object get(String key) {
    Object obj = null;
    // Returns null both when the key was never stored and when its value has been collected.
    SoftReference<Object> ref = this.cache.get(key);
    if (ref != null) {
      obj = ref.get();
    }
    return obj;
  }


  public final void put(String key, Object obj) {
    // Null or empty keys are ignored; storing under an existing key replaces the old value.
    if (!TextUtils.isEmpty(key)) {
      this.cache.put(key, new SoftReference<Object>(obj));
    }
  }
}
