/*
 * Converts c_cpp_properties JSON to and from CCppProperties with one shared, pretty-printing Json
 * instance.
 */
package com.intellij.clion.openfolder.json

import com.intellij.openapi.diagnostic.getOrHandleException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.jetbrains.annotations.TestOnly

object CCppPropertiesSerializer {
  private val LOG = thisLogger()

  private val JSON = Json {
    // Keys that CCppProperties does not model are skipped instead of failing the whole parse.
    ignoreUnknownKeys = true
    prettyPrint = true
  }

  @TestOnly
  fun encode(props: CCppProperties): String = JSON.encodeToString(props)


  /**
   * Any decoding error gives null and is logged only at debug level, so callers must handle a null
   * result.
   */
  fun deserialize(text: String): CCppProperties? =
    runCatching { JSON.decodeFromString<CCppProperties>(text) }
      .getOrHandleException {
        LOG.debug("Failed to parse c_cpp_properties.json", it)
      }

  /**
   * Reads the file's text, which requires the read lock, then parses it like the string overload.
   */
  @RequiresReadLock
  fun deserialize(file: VirtualFile): CCppProperties? =
    deserialize(VfsUtilCore.loadText(file))

  fun serialize(properties: CCppProperties): String = JSON.encodeToString(properties)
}
