// Stand-in of the host platform: a header search path, with its kind and whether it stands for its subdirectories too.
package com.jetbrains.cidr.lang.workspace.headerRoots

data class HeadersSearchPath(val path: String, val flags: Int) {
  enum class Kind { SYSTEM }

  constructor(path: String, isRecursive: Boolean, kind: Kind) : this(path, (if (isRecursive) RECURSIVE else 0) or (kind.ordinal shl 1))

  val isRecursive: Boolean get() = flags and RECURSIVE != 0

  val kind: Kind get() = Kind.entries[flags shr 1]

  private companion object {
    const val RECURSIVE = 1
  }
}
