/*
 * Sets where a c_cpp_properties.json may live under a project root, and a default configuration to
 * write there. It also finds or recognises such files. findValidCCppProperties checks
 * C_CPP_PROPERTIES_LOCATIONS in list order and returns the first file the VFS has, so a root-level
 * file wins over .idea, then .vscode, then .fleet. isValidCCppPropertiesFile accepts a path only
 * when its location relative to the project directory is exactly one of those entries. The lookups
 * go through the VirtualFileManager, so callers must hold a read lock.
 */
package com.intellij.clion.openfolder

import com.intellij.clion.openfolder.json.CCppProperties
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.util.PathUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.nio.file.Path
import kotlin.io.path.name

const val C_CPP_PROPERTIES_FILE_NAME = "c_cpp_properties.json"

val C_CPP_PROPERTIES_CONFIGURATION_DEFAULT = CCppProperties.Configuration(
  name = "CLion",
  includePath = listOf("\${workspaceFolder}/**"),
  cStandard = "c17",
  cppStandard = "c++20",
)

val C_CPP_PROPERTIES_DEFAULT = CCppProperties(
  configurations = listOf(
    C_CPP_PROPERTIES_CONFIGURATION_DEFAULT
  ),
  version = 4,
)

const val DEFAULT_CLION_C_CPP_PROPERTIES_LOCATION = ".idea/c_cpp_properties.json"
const val DEFAULT_VSCODE_C_CPP_PROPERTIES_LOCATION = ".vscode/c_cpp_properties.json"
const val DEFAULT_FLEET_C_CPP_PROPERTIES_LOCATION = ".fleet/c_cpp_properties.json"

/**
 * The list order sets lookup priority, and its entries must use forward slashes to match
 * normalised relative paths.
 */
val C_CPP_PROPERTIES_LOCATIONS = listOf(
  C_CPP_PROPERTIES_FILE_NAME,
  DEFAULT_CLION_C_CPP_PROPERTIES_LOCATION,
  DEFAULT_VSCODE_C_CPP_PROPERTIES_LOCATION,
  DEFAULT_FLEET_C_CPP_PROPERTIES_LOCATION,
)

const val CPP_PROPERTIES_FILE_NAME = "CppProperties.json"

@RequiresReadLock
fun findValidCppProperties(rootPath: Path): VirtualFile? {
  return VirtualFileManager.getInstance().findFileByNioPath(rootPath.resolve(CPP_PROPERTIES_FILE_NAME))
}

fun isCCppPropertiesFile(file: Path): Boolean {
  return file.name == C_CPP_PROPERTIES_FILE_NAME
}

@RequiresReadLock
fun findValidCCppProperties(rootPath: Path): VirtualFile? {
  val possiblePaths = C_CPP_PROPERTIES_LOCATIONS.map { rootPath.resolve(it) }
  for (path in possiblePaths) {
    val file = VirtualFileManager.getInstance().findFileByNioPath(path)
    if (file != null) {
      return file
    }
  }
  return null
}

fun isValidCCppPropertiesFile(file: Path?, projectDir: Path?): Boolean {
  if (file == null || projectDir == null) {
    return false
  }
  try {
    // relativize fails for paths on different roots, such as C:\ and D:\, so that case returns
    // false first.
    if (projectDir.root != file.root) {
      return false
    }
    // Backslashes become slashes, so a Windows result like .vscode\c_cpp_properties.json matches
    // the list entry.
    val relativeToProjectPath = PathUtil.toSystemIndependentName(projectDir.relativize(file).toString())
    return relativeToProjectPath in C_CPP_PROPERTIES_LOCATIONS
  }
  catch (_: UnsupportedOperationException) {
    return false
  }
}
