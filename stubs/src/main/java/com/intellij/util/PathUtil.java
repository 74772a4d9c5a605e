// Stand-in of the host platform: path helpers, in Java so that callers get platform types (null in, null out).
package com.intellij.util;

import java.io.File;

public final class PathUtil {
  private PathUtil() {
  }

  public static String toSystemDependentName(String path) {
    return path == null ? "" : path.replace('/', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path == null ? null : path.replace('\\', '/');
  }
}
