// Stand-in of the host platform: a callback that processes items one at a time; false stops it.
package com.intellij.util

fun interface Processor<T> {
  fun process(t: T): Boolean
}
