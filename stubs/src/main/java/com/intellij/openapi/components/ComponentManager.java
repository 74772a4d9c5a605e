// Stand-in of the host platform: a component (application or project) that owns services, a message bus and a
// coroutine scope. Java, because the project reads its message bus both as `messageBus` and as `getMessageBus()`.
package com.intellij.openapi.components;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.util.messages.MessageBus;
import kotlinx.coroutines.CoroutineScope;

public interface ComponentManager extends UserDataHolder, Disposable {
  MessageBus getMessageBus();

  boolean isDisposed();

  /** The scope that this component's services get; cancelled when the component is disposed. */
  CoroutineScope getCoroutineScope();

  <T> T getService(Class<T> serviceClass);

  <T> T getServiceIfCreated(Class<T> serviceClass);
}
