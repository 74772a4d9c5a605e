// Stand-in of the host platform: the message bus. Publishing really calls every subscriber of the topic, on this bus
// and, for topics broadcast to children, on the buses of open projects; listeners that plugin.xml declares for a
// topic are created by the host on its first publication. Each publication is logged at debug level.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy

class Topic<L : Any> @JvmOverloads constructor(
  val displayName: String,
  val listenerClass: Class<L>,
  val broadcastDirection: BroadcastDirection = BroadcastDirection.TO_CHILDREN,
) {
  @JvmOverloads
  constructor(listenerClass: Class<L>, direction: BroadcastDirection = BroadcastDirection.TO_CHILDREN) :
    this(listenerClass.simpleName, listenerClass, direction)

  override fun toString(): String = displayName

  enum class BroadcastDirection { TO_CHILDREN, TO_DIRECT_CHILDREN, NONE }

  @Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
  annotation class AppLevel

  companion object {
    @JvmStatic
    fun <L : Any> create(displayName: String, listenerClass: Class<L>): Topic<L> = Topic(displayName, listenerClass)
  }
}

/** [declaredListeners] gives the listeners plugin.xml declares for a topic's listener class on this bus. */
class MessageBus(private val parent: MessageBus?, private val declaredListeners: (Class<*>) -> List<Any>) {
  private val connections = mutableListOf<MessageBusConnection>()
  private val children = mutableListOf<MessageBus>()
  private val declared = mutableMapOf<Class<*>, List<Any>>()

  init {
    parent?.let { synchronized(it) { it.children += this } }
  }

  fun connect(): MessageBusConnection = MessageBusConnection(this).also { synchronized(this) { connections += it } }

  fun connect(parentDisposable: Disposable): MessageBusConnection = connect().also { Disposer.register(parentDisposable, it) }

  fun connect(scope: kotlinx.coroutines.CoroutineScope): MessageBusConnection =
    connect().also { connection -> scope.coroutineContext[kotlinx.coroutines.Job]?.invokeOnCompletion { connection.disconnect() } }

  @Suppress("UNCHECKED_CAST")
  fun <L : Any> syncPublisher(topic: Topic<L>): L =
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      when (method.name) {
        "toString" -> if (method.parameterCount == 0) return@newProxyInstance "publisher of $topic" else Unit
        "hashCode" -> if (method.parameterCount == 0) return@newProxyInstance System.identityHashCode(proxy) else Unit
        "equals" -> if (method.parameterCount == 1) return@newProxyInstance proxy === args[0] else Unit
      }
      com.intellij.openapi.diagnostic.Logger.getInstance("#com.intellij.util.messages.MessageBus").debug("publish $topic.${method.name}")
      for (handler in handlers(topic)) {
        try {
          method.invoke(handler, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          // The first listener that throws ends the publication, so later listeners are not
          // called; the platform calls them all and rethrows afterwards.
          throw e.targetException
        }
      }
      null
    } as L

  /**
   * Only unlinks this bus from its parent, so its connections stay and it can still publish; the
   * platform disposes every connection of a disposed bus.
   */
  fun dispose() {
    parent?.let { synchronized(it) { it.children -= this } }
  }

  internal fun disconnect(connection: MessageBusConnection): Unit = synchronized(this) { connections -= connection }

  private fun handlers(topic: Topic<*>): List<Any> {
    val own = synchronized(this) {
      declared.getOrPut(topic.listenerClass) { declaredListeners(topic.listenerClass) } +
      connections.flatMap { it.handlers(topic) }
    }
    val kids = when (topic.broadcastDirection) {
      // TO_DIRECT_CHILDREN acts like TO_CHILDREN here: each child recurses with the same topic, so
      // grandchildren are reached too, whereas the platform stops at direct children.
      Topic.BroadcastDirection.TO_CHILDREN, Topic.BroadcastDirection.TO_DIRECT_CHILDREN -> synchronized(this) { children.toList() }
      else -> emptyList()
    }
    return own + kids.flatMap { it.handlers(topic) }
  }
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val subscriptions = mutableListOf<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L): Unit = synchronized(this) { subscriptions += topic to handler }

  internal fun handlers(topic: Topic<*>): List<Any> = synchronized(this) { subscriptions.filter { it.first == topic }.map { it.second } }

  fun disconnect() {
    bus.disconnect(this)
  }

  override fun dispose() {
    disconnect()
  }
}
