// Stand-in of the host platform: a list made for one element.
package com.intellij.util

class SmartList<E>(element: E) : ArrayList<E>() {
  init {
    add(element)
  }
}
