package com.intellij.clion.radler.testing

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.testing.CidrTestScopeElement
import com.jetbrains.rider.model.RadTestElementModel
import com.jetbrains.rider.model.RadTestFramework

/**
 * What the front end knows of one test framework: its URL schema and how its tests become scope elements.
 */
interface RadTestFrameworkExtension {
  fun accepts(framework: RadTestFramework): Boolean

  val urlSchema: String

  fun create(model: RadTestElementModel): CidrTestScopeElement

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<RadTestFrameworkExtension> = ExtensionPointName("com.intellij.clion.radler.testing.frameworkExtension")

    fun forFramework(framework: RadTestFramework): RadTestFrameworkExtension =
      EP_NAME.extensionList.firstOrNull { it.accepts(framework) } ?: error("no test framework extension for $framework")
  }
}

fun RadTestFramework.toURLSchema(): String = RadTestFrameworkExtension.forFramework(this).urlSchema
