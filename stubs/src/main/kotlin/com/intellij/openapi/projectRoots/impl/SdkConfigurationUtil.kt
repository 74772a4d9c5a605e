// Stand-in of the host platform: the SDK table, kept in the options file (`sdk.table`, the SDKs' paths).
package com.intellij.openapi.projectRoots.impl

import com.intellij.idea.PluginHost
import com.intellij.openapi.projectRoots.Sdk

object SdkConfigurationUtil {
  @JvmStatic
  fun addSdk(sdk: Sdk) {
    val options = PluginHost.current.options
    options["sdk.table"] = (options.list("sdk.table") + sdk.homePath.orEmpty()).distinct().joinToString(",")
    PluginHost.show("python", "SDK added: ${sdk.name} ${sdk.homePath}")
  }
}
