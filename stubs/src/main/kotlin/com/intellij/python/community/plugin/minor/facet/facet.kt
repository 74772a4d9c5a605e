// Stand-in of the host platform: the Python facet of a module, which holds its interpreter.
package com.intellij.python.community.plugin.minor.facet

import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk

fun setSdkToFacet(sdk: Sdk, module: Module) {
  module.pythonSdk = sdk
}

@JvmName("setSdkToFacetOf")
fun Sdk.setSdkToFacet(module: Module): Unit = setSdkToFacet(this, module)
