// Stand-in of the host platform: a component whose state the host keeps (Java, so Kotlin code reads it as `.state`).
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
