/*
 * Gathers fix actions from every registered ProjectFixesProvider and shows them as a speed-search
 * popup menu. collectFixes joins the providers' lists for the file in the data context, and
 * createActionGroup wraps that list in a group. ProjectFixesPopup then shows the group at a point,
 * using the same data context.
 */
package com.intellij.clion.projectStatus.popup

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.awt.RelativePoint

object PopupService {
  /**
   * The fixes of every registered provider, in registration order, for the file in [dataContext].
   */
  suspend fun collectFixes(project: Project, dataContext: DataContext): List<AnAction> {
    val file = dataContext.getData(CommonDataKeys.VIRTUAL_FILE)
    // A provider that returns null adds nothing. The file is null when the context holds none.
    return ProjectFixesProvider.EP_NAME.extensionList.flatMap { it.collectFixes(project, file, dataContext).orEmpty() }
  }
}

/**
 * The side of its anchor that the popup is docked to.
 */
enum class Docked { TOP }

class ProjectFixesPopup(private val dataContext: DataContext, val docked: Docked, private val group: ActionGroup) {
  fun show(point: RelativePoint) {
    JBPopupFactory.getInstance()
      .createActionGroupPopup(null, group, dataContext, JBPopupFactory.ActionSelectionAid.SPEEDSEARCH, false)
      .show(point)
  }

  companion object {
    fun createActionGroup(fixes: List<AnAction>): ActionGroup = DefaultActionGroup(fixes)
  }
}
