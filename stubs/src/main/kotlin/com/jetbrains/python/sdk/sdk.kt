// Stand-in of the host platform: Python SDKs. A virtual environment is a folder with `pyvenv.cfg` and `bin/python`.
package com.jetbrains.python.sdk

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import java.io.File
import java.nio.file.Path

val BASE_DIR: Key<Path> = Key.create("PYTHON_BASE_DIR")

object PythonSdkType

/** An interpreter found on disk, not yet in the SDK table. */
class PyDetectedSdk(val homePath: String)

/** The virtual environments in the folder [context] gives as [BASE_DIR] and its subfolders, but those in [existingSdks]. */
fun detectVirtualEnvs(module: Module?, existingSdks: List<Sdk>, context: UserDataHolder): List<PyDetectedSdk> {
  val base = context.getUserData(BASE_DIR)?.toFile() ?: return emptyList()
  return (listOf(base) + base.listFiles().orEmpty().filter(File::isDirectory).sorted())
    .filter { File(it, "pyvenv.cfg").isFile && File(it, "bin/python").exists() }
    .map { File(it, "bin/python").path }
    .filter { home -> existingSdks.none { it.homePath == home } }
    .map(::PyDetectedSdk)
}

fun PyDetectedSdk.setupAssociated(existingSdks: List<Sdk>, basePath: String?): Result<Sdk> = Result.success(Sdk.python(homePath))

fun Sdk.associateWithModule(module: Module, newProjectPath: String?) {}

val Module.basePath: String? get() = project.basePath
