/*
 * A mutable holder for one folder path, kept in the ordered resourceSources list of
 * FeedbackConfig.
 */
package com.sytadex.go.feedback.common;

/**
 * One folder on disk that drawables are looked up in; path ends with a separator.
 */
public class ResourceSource {
  public String path;
}
