// Stand-in of the host platform: something that releases what it holds when its parent goes away.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()

  /** A disposable that holds nothing of its own to release. */
  interface Default : Disposable {
    override fun dispose() {}
  }
}
