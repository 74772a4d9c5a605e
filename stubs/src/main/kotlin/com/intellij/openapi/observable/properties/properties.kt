// Stand-in of the host platform: observable properties; their listeners run on every set.
package com.intellij.openapi.observable.properties

import kotlin.reflect.KProperty

interface ObservableProperty<T> {
  fun get(): T

  fun afterChange(listener: (T) -> Unit)

  operator fun getValue(thisRef: Any?, property: KProperty<*>): T = get()
}

interface ObservableMutableProperty<T> : ObservableProperty<T> {
  fun set(value: T)

  operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T): Unit = set(value)
}

open class AtomicProperty<T>(initial: T) : ObservableMutableProperty<T> {
  @Volatile
  private var value: T = initial
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<(T) -> Unit>()

  override fun get(): T = value

  override fun set(value: T) {
    this.value = value
    listeners.forEach { it(value) }
  }

  override fun afterChange(listener: (T) -> Unit) {
    listeners += listener
  }
}

class GraphProperty<T>(initial: T) : AtomicProperty<T>(initial)

class PropertyGraph {
  /**
   * This stub's graph keeps no record of the property, so nothing propagates between properties,
   * unlike the platform's PropertyGraph.
   */
  fun <T> property(initial: T): GraphProperty<T> = GraphProperty(initial)
}
