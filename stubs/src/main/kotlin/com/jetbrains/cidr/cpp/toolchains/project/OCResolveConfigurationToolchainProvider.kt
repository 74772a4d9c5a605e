// Stand-in of the host platform: the toolchain a resolve configuration was made with; the stand-in's configurations all
// use the default toolchain.
package com.jetbrains.cidr.cpp.toolchains.project

import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration

object OCResolveConfigurationToolchainProvider {
  class AssociatedToolchain(val toolchainName: String?)

  @JvmStatic
  fun getAssociatedToolchain(configuration: OCResolveConfiguration): AssociatedToolchain? =
    CPPToolchains.getInstance().defaultToolchain?.let { AssociatedToolchain(it.name) }
}
