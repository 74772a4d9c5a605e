/*
 * Shows the switch dialog when the action runs with a project, returning early otherwise; the
 * dialog is built inside a coroutine from the event's scope.
 */
package com.intellij.clion.langSwitcher.actions

import com.intellij.clion.langSwitcher.welcomeDlg.CLionNovaSwitchDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.DumbAwareAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private class CLionStartupPromoAction : DumbAwareAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val project = e.project

        if (project == null) return

        e.coroutineScope.launch {
            // Swing components must be created and shown on the event dispatch thread, so the
            // coroutine switches there before constructing the dialog.
            withContext(Dispatchers.EDT) {
                CLionNovaSwitchDialog(project).show()
            }
        }
    }

    /**
     * Update work runs on a background thread.
     */
    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
