package com.intellij.clion.radler.core.quickFixes

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rider.model.RadQuickFixKind
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps which quick fix kinds may be offered now, and carries out an offered one with the first handler that handles
 * its kind.
 */
@Service(Service.Level.PROJECT)
class RadQuickFixesManager {
  private val availability = ConcurrentHashMap<RadQuickFixKind, Boolean>()

  fun setQuickFixAvailability(kind: RadQuickFixKind, available: Boolean) {
    if (availability.put(kind, available) != available) LOG.info("$kind quick fix available: $available")
  }

  fun isQuickFixAvailable(kind: RadQuickFixKind): Boolean = availability[kind] == true

  suspend fun executeQuickFix(kind: RadQuickFixKind, context: DataContext) {
    if (!isQuickFixAvailable(kind)) return
    RadQuickFixHandler.EP_NAME.extensionList.firstOrNull { it.canHandle(kind) }?.handle(context)
  }

  companion object {
    private val LOG = logger<RadQuickFixesManager>()
  }
}
