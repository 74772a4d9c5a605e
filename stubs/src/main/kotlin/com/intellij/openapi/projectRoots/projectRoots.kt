// Stand-in of the host platform: SDKs (here Python interpreters, known by their path).
package com.intellij.openapi.projectRoots

import com.jetbrains.python.sdk.PythonSdkType
import java.io.File

class Sdk(val name: String, val homePath: String?, val sdkType: Any) {
  val sdkModificator: SdkModificator get() = SdkModificator()

  class SdkModificator {
    fun commitChanges() {}
  }

  companion object {
    /** The Python interpreter at [home], named after its environment's folder. */
    fun python(home: String): Sdk = Sdk("Python (${File(home).parentFile?.parentFile?.name})", home, PythonSdkType)
  }
}
