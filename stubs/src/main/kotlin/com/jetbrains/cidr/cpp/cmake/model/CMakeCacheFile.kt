// Stand-in of the host platform: a CMake cache file (`NAME:TYPE=VALUE` lines; `#` and `//` lines are comments).
package com.jetbrains.cidr.cpp.cmake.model

import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

class CMakeCacheFile(path: Path, encoding: String) {
  class Variable(val name: String, val value: String)

  private val variables: Map<String, Variable> = Files.readAllLines(path, Charset.forName(encoding))
    .filter { it.isNotBlank() && !it.startsWith("#") && !it.startsWith("//") && '=' in it }
    .map { line -> line.substringBefore('=').let { Variable(it.substringBefore(':'), line.substringAfter('=')) } }
    .associateBy { it.name }

  fun getVariable(name: String): Variable? = variables[name]
}
