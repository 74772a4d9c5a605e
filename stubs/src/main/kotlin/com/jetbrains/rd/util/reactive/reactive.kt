// Stand-in of the protocol library: a property that holds a value and a signal that hands each fired value on.
package com.jetbrains.rd.util.reactive

class Property<T>(initial: T) {
  @Volatile
  var value: T = initial
}

val Property<Boolean>.hasTrueValue: Boolean get() = value

/** A property that may have no value yet. */
class OptProperty<T : Any> {
  @Volatile
  var valueOrNull: T? = null
}

fun <T : Any> OptProperty<T>.valueOrDefault(default: T): T = valueOrNull ?: default

class Signal<T>(private val handler: (T) -> Unit) {
  fun fire(value: T): Unit = handler(value)
}
