// Stand-in of the host platform: URLs built and resolved with java.net.URI.
package com.intellij.util

import java.net.URI

class Url(private val uri: URI) {
  fun resolve(path: String): Url = Url(uri.resolve(path))

  override fun toString(): String = uri.toString()
}

object Urls {
  fun newFromEncoded(url: String): Url = Url(URI(url))
}
