// Stand-in of the host platform: URLs built and resolved with java.net.URI.
package com.intellij.util

import java.net.URI

class Url(private val uri: URI) {
  fun resolve(path: String): Url = Url(uri.resolve(path))

  fun toExternalForm(): String = uri.toString()

  override fun toString(): String = toExternalForm()
}

object Urls {
  fun newFromEncoded(url: String): Url = Url(URI(url))
}
