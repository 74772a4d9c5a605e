// Stand-in of the host platform: collections.
package com.intellij.util.containers

import java.nio.file.Path

/** A map from keys to lists of values. */
class MultiMap<K, V> {
  private val map = LinkedHashMap<K, MutableList<V>>()

  fun values(): Collection<V> = map.values.flatten()
}

object FileCollectionFactory {
  /** A set of paths, each kept once by its normalized form. */
  @JvmStatic
  fun createCanonicalPathSet(): MutableSet<Path> = object : java.util.HashSet<Path>() {
    override fun add(element: Path): Boolean = super.add(element.normalize())
  }
}
