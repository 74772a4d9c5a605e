@file:JvmName("LiveWatchesComponentKt")

package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.ViewImpl
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.application
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

/**
 * Stored application-wide, so the new-feature icon disappears for all projects after the tab is
 * first shown.
 */
private const val CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN = "clion.embedded.live.watches.tab.shown"
private val newFeatureIcon by lazy { NewFeatureIcon() }

fun addLiveWatchesContent(ui: RunnerLayoutUi, debugProcess: CidrDebugProcess) {
  var treeTablePanel: DialogPanel? = null
  var treeTable: LiveWatchesTreeTable? = null
  if (debugProcess is LiveWatchesProcess) {
    val debugSession = debugProcess.liveWatchesSession
    val liveWatchesTreeTable = LiveWatchesTreeTable(debugSession)
    treeTable = liveWatchesTreeTable

    // The table is disposed with the debug process UI, not with this content.
    Disposer.register(debugSession.debugProcess.uiDisposable, treeTable)
    val toolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar("toolbar", treeTable.toolbarActions, false)
    toolbar.targetComponent = treeTable
    treeTablePanel = panel {
      row {
        cell(Wrapper(toolbar.component)).align(AlignY.TOP)
        scrollCell(liveWatchesTreeTable).align(Align.FILL)
      }.resizableRow()
      row {
        cell(liveWatchesTreeTable.samplingOverlapPanel).align(AlignX.FILL)
      }
    }
  }
  val component = LiveWatchesComponent(debugProcess, treeTable, treeTablePanel)
  // Both subscriptions are tied to the content manager, so they end when the runner layout is
  // disposed.
  debugProcess.getProject().getMessageBus().connect(ui.contentManager).subscribe(
    DebugTargetService.changesTopic, component)
  application.messageBus.connect(ui.contentManager).subscribe(
    AdvancedSettingsChangeListener.TOPIC, component)
  // Builds the first view before the content is created, so the tab is never blank.
  component.updateLiveWatches()
  val content = ui.createContent(
    "liveWatches",
    component,
    EmbeddedBundle.message("livewatches.tab.title"), null, null)
  content.setCloseable(false)
  ui.addContent(content, 10, PlaceInGrid.right, false)
  if (treeTable != null) // expose treeTable through the content
    content.putUserData(LiveWatchesTreeTable.LIVE_WATCHES_TREE_TABLE_KEY, treeTable)
  val liveWatchesEverShown = PropertiesComponent.getInstance().getBoolean(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, false)
  if (!liveWatchesEverShown) {
    content.setIcon(newFeatureIcon)

    // Added with the content as disposable, so the listener goes away with the tab even if the tab
    // was never shown.
    ui.addListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        // Matches the tab by its "liveWatches" id given to createContent above. The listener
        // removes itself so the flag is written only once per session.
        if (event.operation === ContentManagerEvent.ContentOperation.add &&
          ViewImpl.ID.get(event.content) == "liveWatches") {
          ui.removeListener(this)
          content.setIcon(null)
          PropertiesComponent.getInstance().setValue(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, true)
        }
      }
    }, content)
  }
}
