package com.intellij.clion.radler.core.quickFixes

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rider.model.RadQuickFixKind

/**
 * Carries out, on the front end, the quick fixes of the kinds it handles.
 */
interface RadQuickFixHandler {
  suspend fun handle(context: DataContext)

  fun canHandle(type: RadQuickFixKind): Boolean

  companion object {
    val EP_NAME: ExtensionPointName<RadQuickFixHandler> = ExtensionPointName.create("com.intellij.clion.radler.quickFixHandler")
  }
}
