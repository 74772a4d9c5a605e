// Stand-in of the host platform: disposal tree, typed user-data keys, computations.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

object Disposer {
  private val children = mutableMapOf<Disposable, LinkedHashSet<Disposable>>()
  private val parents = mutableMapOf<Disposable, Disposable>()
  private val disposed = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Disposable, Boolean>())

  @JvmStatic
  fun register(parent: Disposable, child: Disposable): Unit = synchronized(this) {
    if (parent in disposed) {
      dispose(child)
      return
    }
    parents.remove(child)?.let { children[it]?.remove(child) }
    children.getOrPut(parent) { LinkedHashSet() } += child
    parents[child] = parent
  }

  @JvmStatic
  fun newDisposable(): Disposable = newDisposable("newDisposable")

  @JvmStatic
  fun newDisposable(debugName: String): Disposable = object : Disposable {
    override fun dispose() {}
    override fun toString(): String = debugName
  }

  @JvmStatic
  fun newDisposable(parent: Disposable): Disposable = newDisposable().also { register(parent, it) }

  /** Disposes [disposable]'s children, the last registered first, then the disposable itself, once. */
  @JvmStatic
  fun dispose(disposable: Disposable) {
    val kids = synchronized(this) {
      if (!disposed.add(disposable)) return
      parents.remove(disposable)?.let { children[it]?.remove(disposable) }
      children.remove(disposable).orEmpty().reversed()
    }
    kids.forEach(::dispose)
    disposable.dispose()
  }
}

class Key<T>(private val name: String) {
  fun get(holder: UserDataHolder?): T? = holder?.getUserData(this)

  override fun toString(): String = name

  companion object {
    @JvmStatic
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
}

open class UserDataHolderBase : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }
}

fun interface Computable<T> {
  fun compute(): T
}

fun interface Condition<T> {
  fun value(t: T): Boolean
}

/** Counts the changes of something, so that what was computed from it can tell when it is stale. */
fun interface ModificationTracker {
  fun getModificationCount(): Long
}

/** The offsets [startOffset] (inclusive) to [endOffset] (exclusive) of a text. */
data class TextRange(val startOffset: Int, val endOffset: Int) {
  override fun toString(): String = "($startOffset,$endOffset)"
}

class SimpleModificationTracker {
  @Volatile
  var modificationCount: Long = 0
    private set

  fun incModificationCount() {
    modificationCount++
  }
}

/** Marks a string that needs no translation. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION,
        AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.TYPE)
annotation class NlsSafe

object NlsContexts {
  /** Marks a longer text shown to the user. */
  @Target(AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.TYPE)
  annotation class DetailedDescription
}

/** Two values. */
class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
  companion object {
    @JvmStatic
    fun <A, B> pair(first: A, second: B): Pair<A, B> = Pair(first, second)
  }
}

object IconLoader {
  /** The image at [path] on [classLoader]'s class path; fails when there is none. */
  @JvmStatic
  fun getIcon(path: String, classLoader: ClassLoader): javax.swing.Icon =
    javax.swing.ImageIcon(javax.imageio.ImageIO.read(classLoader.getResource(path) ?: error("no image $path")))
}
