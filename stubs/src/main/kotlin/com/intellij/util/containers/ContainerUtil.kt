// Stand-in of the host platform: array and list helpers.
package com.intellij.util.containers

object ContainerUtil {
  @JvmStatic
  @Suppress("UNCHECKED_CAST")
  fun <T> ar(vararg elements: T): Array<T> = elements as Array<T>

  @JvmStatic
  fun <T> append(list: List<T>, vararg values: T): List<T> = list + values

  @JvmStatic
  fun <T> find(array: Array<T>, condition: (T) -> Boolean): T? = array.firstOrNull(condition)

  @JvmStatic
  fun <T> or(array: Array<T>, condition: (T) -> Boolean): Boolean = array.any(condition)
}
