/*
 * Builds the Live Watches tab of an IntelliJ debugger session and decides what it shows.
 * addLiveWatchesContent creates a tree table and its panel only for a LiveWatchesProcess, wraps
 * them in LiveWatchesComponent, subscribes that component to debug-target and advanced-settings
 * changes for the lifetime of the content manager, and adds the tab. Each of those events, and the
 * table model becoming empty, leads to updateLiveWatches, which shows either the table panel or a
 * help text with links. The links lead through dialogs that offer a session restart or the debug
 * target settings.
 */
package com.intellij.clion.embedded.execution.debugtargets.live

import com.intellij.CommonBundle
import com.intellij.clion.embedded.EmbeddedBundle
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.RunManager
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.ViewImpl
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.IdeActions
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.help.HelpManager
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.options.advanced.AdvancedSettingType
import com.intellij.openapi.options.advanced.AdvancedSettings
import com.intellij.openapi.options.advanced.AdvancedSettingsChangeListener
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.components.panels.Wrapper
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.AlignY
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.application
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.DebugTargetService
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.GenericDebugTarget
import com.jetbrains.cidr.cpp.execution.gdbserver.debugtargets.NamedDebugTargetConfigurable
import com.jetbrains.cidr.execution.debugger.CidrDebugProcess

import java.awt.BorderLayout

import javax.swing.ToolTipManager

/**
 * treeTable and treeTablePanel are either both set or both null, because addLiveWatchesContent
 * creates them together; when they are null the component can only show its help text.
 */
class LiveWatchesComponent(
  private val debugProcess: CidrDebugProcess,
  private val treeTable: LiveWatchesTreeTable?,
  private val treeTablePanel: DialogPanel?
) : JBPanelWithEmptyText(BorderLayout()), DebugTargetService.DebugTargetsChangeTopic, AdvancedSettingsChangeListener {

  init {
    if (treeTable != null) {
      // The view is rebuilt when the last row goes, so the help text returns, and when rows arrive
      // while the panel is still detached; rows changing in an attached panel need no rebuild.
      treeTable.model?.addTableModelListener {
        if (treeTable.model.rowCount == 0) {
          updateLiveWatches()
        }
        else if (treeTablePanel?.parent == null) {
          // the table panel is not attached yet, so rebuild the view
          updateLiveWatches()
        }
      }
    }
  }

  /**
   * Every debug target change rebuilds the view; restartRequired is not used here.
   */
  override fun debugServersChanged(restartRequired: Boolean) = updateLiveWatches()

  /**
   * The table panel is shown only when it exists and LiveWatchesService holds at least one
   * expression; in every other case, including a process without a table, the help text is built
   * instead.
   */
  fun updateLiveWatches() {
    val project = debugProcess.project
    val debugTargetService = project.service<DebugTargetService>()
    val showWatches = project.service<LiveWatchesService>().expressions.isNotEmpty()

    // Children are cleared first so that repeated calls swap the view instead of stacking panels.
    removeAll()
    if (treeTablePanel != null && showWatches) {
      add(treeTablePanel, BorderLayout.CENTER)

      // required for tooltips to work
      ToolTipManager.sharedInstance().registerComponent(treeTable)
    }
    else {
      // The hidden table is removed from the tooltip manager so that it stops tracking the
      // component.
      treeTable?.let {
        ToolTipManager.sharedInstance().unregisterComponent(it)
      }

      emptyText.run {
        text = EmbeddedBundle.message("empty.pane.explanation.1")
        appendLine(EmbeddedBundle.message("empty.pane.explanation.2"))
        // An empty line acts as a blank separator between the groups of explanation text.
        appendLine("")
        appendLine(EmbeddedBundle.message("empty.pane.explanation.3"))
        appendLine(EmbeddedBundle.message("empty.pane.explanation.4"))
        appendLine("")
        // With debug targets disabled, the only useful step is to enable them, so the link goes to
        // settings instead of to the add-watches flow.
        if (debugTargetService.debugTargetsEnabled) {
          appendLine(EmbeddedBundle.message("action.live.watches.empty.text"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            addLiveWatches()
          }
        }
        else {
          appendLine(EmbeddedBundle.message("empty.pane.setup"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
            enableDebugTargetsAndShowSettings()
          }
        }
        // The documentation link is appended to the same line as the link above, separated by
        // spaces.
        appendText("   ")
        appendText(EmbeddedBundle.message("empty.pane.doc"), SimpleTextAttributes.LINK_PLAIN_ATTRIBUTES) {
          HelpManager.getInstance().invokeHelp("reference.live.watches")
        }
      }
    }
  }

  /**
   * With a table present, this just opens the popup for a new watch. Without one, it works out why
   * live watches are unavailable and offers the matching next step; every path in that branch
   * returns before the popup code.
   */
  private fun addLiveWatches() {
    if (treeTable == null || treeTablePanel == null) {
      // check debug target being debugged at the moment
      // (debug target used to run application, not the one selected in 'manage debug targets' dialog)
      val process = (debugProcess as? DebugTargetProcess)
      // The parameters of the target that runs this session are looked up by its unique id;
      // debugTargetParameters stays null when no parameters match.
      val debugTargetUniqueId = process?.debugTargetUniqueId
      val project = debugProcess.project
      val debugTargetService = project.service<DebugTargetService>()
      val debugTargetParameters = debugTargetService.debugTargetsParameters.firstOrNull {
        it.uniqueID == debugTargetUniqueId
      }

      // The run profile of this session cannot use debug targets. If the selected configuration
      // can, a restart will pick it up; otherwise only an information dialog is shown.
      if (!GenericDebugTarget.canRunOnRunConfiguration(debugProcess.session.runProfile)) {
        // restart needed, and if existing configuration is wrong, but another provides debug targets
        // suggest to change configuration
        val selectedConfiguration = RunManager.getInstance(project).selectedConfiguration
        if (GenericDebugTarget.canRunOnRunConfiguration(selectedConfiguration?.configuration)) {
          showRestartDialog()
          return
        }

        // no configurations with debug targets
        Messages.showDialog(
          EmbeddedBundle.message("switch.to.another.run.configuration"),
          EmbeddedBundle.message("run.configuration.is.incompatible.with.debug.servers"),
          arrayOf(CommonBundle.getCloseButtonText()),
          Messages.OK,
          AllIcons.General.Information
        )
      }
      else if (debugTargetParameters?.isLiveWatchesPossible != true) {
        // debug servers aren't capable of LiveWatches
        // suggest to change debug server
        if (debugTargetService.selectedDebugTarget.isLiveWatchesAvailable) {
          // wait, current one can support LiveWatches
          showRestartDialog()
          return
        }

        // Reached when neither the session's target nor the selected one supports live watches, so
        // the user is sent to the debug server settings.
        val titleText = EmbeddedBundle.message("dialog.title.debug.server.not.supporting.live.watches")
        val text = EmbeddedBundle.message("dialog.message.switch.to.another.debug.server")
        selectDebServerDialog(titleText, text)
      }
      else if (!debugTargetParameters.isLiveWatchesEnabled) {
        // LiveWatches can be enabled
        // suggest to enable and change debug server
        if (debugTargetService.selectedDebugTarget.isLiveWatchesEnabled) {
          // wait, current one has LiveWatches enabled
          showRestartDialog()
          return
        }

        // Here debugTargetParameters is known to be non-null, and the server supports live watches
        // but has them switched off.
        val titleText = EmbeddedBundle.message("live.watches.switched.off.debug.server")
        val text = EmbeddedBundle.message("dialog.message.debug.server.enable.livewatches")
        selectDebServerDialog(titleText, text)
      }
      else {
        // debug target can support live watches without any changes
        showRestartDialog()
      }
      // Stops the flow so that the popup below is never reached with a null table.
      return
    }

    // The popup is created with a null argument and centred over this component.
    val editVariablePopup: JBPopup = treeTable.createEditVariablePopup(null)
    editVariablePopup.showInCenterOf(this)
  }

  /**
   * Buttons are Cancel at index 0 and Restart at index 1, with Restart as the default; only result
   * 1 restarts, and any other result, such as closing the dialog, does nothing.
   */
  private fun showRestartDialog() {
    val result = Messages.showDialog(
      this,
      EmbeddedBundle.message("dialog.message.some.debug.data.may.be.lost"),
      EmbeddedBundle.message("dialog.title.live.watches.restart.debug.session"),
      arrayOf(CommonBundle.getCancelButtonText(), EmbeddedBundle.message("button.restart.debug.session")),
      1,
      AllIcons.General.Information
    )
    if (result == 1) {
      restartDebugSession()
    }
  }

  /**
   * The session is restarted by running the default debugger action in this component's data
   * context; an error is thrown if that action is not registered.
   */
  private fun restartDebugSession() {
    val action: AnAction = ActionUtil.getAction(IdeActions.ACTION_DEFAULT_DEBUGGER)
                           ?: error("Default debug executor action not found")
    val dataContext: DataContext = DataManager.getInstance().getDataContext(this)
    val event: AnActionEvent = AnActionEvent.createEvent(dataContext, null, ActionPlaces.UNKNOWN, ActionUiKind.NONE, null)
    ActionUtil.performAction(action, event)
  }

  /**
   * Buttons are Open Settings at index 0 and Close at index 1, with Close as the default; only 0
   * opens the settings.
   */
  private fun selectDebServerDialog(titleText: String, text: String) {
    val result = Messages.showDialog(
      text,
      titleText,
      arrayOf(EmbeddedBundle.message("button.open.settings"), CommonBundle.getCloseButtonText()),
      1,
      AllIcons.General.Information
    )
    if (result == 0) {
      enableDebugTargetsAndShowSettings()
    }
  }

  private fun enableDebugTargetsAndShowSettings() {
    // Setting this flag also fires advancedSettingChanged, so a subscribed component rebuilds its
    // help text before the settings dialog opens.
    AdvancedSettings.getInstance().setSetting("clion.debug.targets.enabled", true, AdvancedSettingType.Bool)
    ShowSettingsUtil.getInstance().showSettingsDialog(debugProcess.project, NamedDebugTargetConfigurable::class.java)
  }

  override fun advancedSettingChanged(id: String, oldValue: Any, newValue: Any) {
    // All other advanced settings are ignored.
    if (id == "clion.debug.targets.enabled") {
      updateLiveWatches()
    }
  }
}

/**
 * Persistent application-wide flag that records whether the Live Watches tab has ever been shown.
 */
private const val CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN = "clion.embedded.live.watches.tab.shown"
/**
 * One icon instance is created on first use and shared by every tab that is created later.
 */
private val newFeatureIcon by lazy { NewFeatureIcon() }

/**
 * Creates the component and its subscriptions, fills it once, and adds it as a non-closeable tab
 * of the runner layout.
 */
fun addLiveWatchesContent(ui: RunnerLayoutUi, debugProcess: CidrDebugProcess) {
  var treeTablePanel: DialogPanel? = null
  var treeTable: LiveWatchesTreeTable? = null
  if (debugProcess is LiveWatchesProcess) {
    val debugSession = debugProcess.liveWatchesSession
    val liveWatchesTreeTable = LiveWatchesTreeTable(debugSession)
    treeTable = liveWatchesTreeTable

    // The table is disposed together with the debug process UI.
    Disposer.register(debugSession.debugProcess.uiDisposable, treeTable)
    // false makes the toolbar vertical; its actions come from the table and target it.
    val toolbar: ActionToolbar = ActionManager.getInstance().createActionToolbar("toolbar", treeTable.toolbarActions, false)
    toolbar.targetComponent = treeTable
    // The first row holds the top-aligned toolbar beside the table, which fills the resizable row;
    // the second row holds the sampling overlap panel at full width.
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
  // Both connections use the content manager as their disposable, so the subscriptions end when
  // the runner UI goes away.
  debugProcess.getProject().getMessageBus().connect(ui.contentManager).subscribe(
    DebugTargetService.changesTopic, component)
  application.messageBus.connect(ui.contentManager).subscribe(
    AdvancedSettingsChangeListener.TOPIC, component)
  // The view is filled once before the content is added, so the tab never appears empty of both
  // table and text.
  component.updateLiveWatches()
  val content = ui.createContent(
    "liveWatches",
    component,
    EmbeddedBundle.message("livewatches.tab.title"), null, null)
  content.setCloseable(false)
  // The tab gets id 10 and is placed on the right side of the grid.
  ui.addContent(content, 10, PlaceInGrid.right, false)
  if (treeTable != null) // expose treeTable through the content
    // The table is stored under this key so that code holding the content can reach it.
    content.putUserData(LiveWatchesTreeTable.LIVE_WATCHES_TREE_TABLE_KEY, treeTable)
  val liveWatchesEverShown = PropertiesComponent.getInstance().getBoolean(CLION_EMBEDDED_LIVE_WATCHES_TAB_SHOWN, false)
  if (!liveWatchesEverShown) {
    // A new-feature icon marks the tab until it is first displayed in some session.
    content.setIcon(newFeatureIcon)

    ui.addListener(object : ContentManagerListener {
      override fun selectionChanged(event: ContentManagerEvent) {
        // The listener reacts only to an add selection of the view whose id is liveWatches. It
        // then removes itself, clears the icon and stores the flag, so later sessions skip the
        // icon; passing content as the last argument ties the listener to the content's lifetime.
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
