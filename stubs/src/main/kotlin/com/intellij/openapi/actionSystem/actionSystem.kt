// Stand-in of the host platform: actions, their events and data, and the action table filled from plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import javax.swing.Icon

enum class ActionUpdateThread { EDT, BGT }

class Presentation {
  var text: String? = null
    @JvmName("updateText") set

  fun setText(text: String?) {
    this.text = text
  }

  var description: String? = null
  var icon: Icon? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true

  var isEnabledAndVisible: Boolean
    get() = isEnabled && isVisible
    set(value) {
      isEnabled = value
      isVisible = value
    }

  /**
   * This stub ignores mayContainMnemonic and keeps mnemonic markers as typed, while the platform
   * takes them out of the text when the flag is true.
   */
  fun setText(text: String?, mayContainMnemonic: Boolean) {
    this.text = text
  }

  /**
   * Only text, description and icon are copied, so the copy is always enabled and visible; the
   * platform's copy of a Presentation also keeps those flags.
   */
  fun copy(): Presentation = Presentation().also {
    it.text = text
    it.description = description
    it.icon = icon
  }
}

abstract class AnAction @JvmOverloads constructor(text: String? = null, description: String? = null, icon: Icon? = null) {
  val templatePresentation: Presentation = Presentation().also {
    it.text = text
    it.description = description
    it.icon = icon
  }

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  open fun getActionUpdateThread(): ActionUpdateThread = ActionUpdateThread.BGT

  companion object {
    @JvmStatic
    fun getEventProject(e: AnActionEvent?): Project? = e?.project
  }
}

abstract class ActionGroup : AnAction() {
  abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

  override fun actionPerformed(e: AnActionEvent) {}
}

open class DefaultActionGroup(actions: List<AnAction>) : ActionGroup() {
  private val actions = actions.toMutableList()

  override fun getChildren(e: AnActionEvent?): Array<AnAction> = actions.toTypedArray()
}

class DataKey<T> private constructor(val name: String) {
  fun getData(dataContext: DataContext): T? = dataContext.getData(this)

  override fun toString(): String = name

  companion object {
    private val keys = mutableMapOf<String, DataKey<*>>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> create(name: String): DataKey<T> = synchronized(keys) { keys.getOrPut(name) { DataKey<T>(name) } as DataKey<T> }
  }
}

interface DataContext {
  fun <T> getData(key: DataKey<T>): T?
}

object CommonDataKeys {
  @JvmField
  val PROJECT: DataKey<Project> = DataKey.create("project")

  @JvmField
  val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
}

object PlatformCoreDataKeys {
  @JvmField
  val FILE_EDITOR: DataKey<com.intellij.openapi.fileEditor.FileEditor> = DataKey.create("fileEditor")
}

/** Where a component puts the data it hands on. */
interface DataSink {
  fun <T> set(key: DataKey<T>, data: T?)
}

/** A component's data provider. */
fun interface UiDataProvider {
  fun uiDataSnapshot(sink: DataSink)

  companion object {
    /** [component] in a panel that hands on [provider]'s data. */
    @JvmStatic
    fun wrapComponent(component: javax.swing.JComponent, provider: UiDataProvider): javax.swing.JComponent =
      com.intellij.ui.components.panels.Wrapper(component).also { it.putClientProperty(UiDataProvider::class.java, provider) }
  }
}

enum class ActionUiKind { NONE }

object IdeActions {
  const val ACTION_DEFAULT_DEBUGGER: String = "Debug"
}

/** What the host hands an action: the place, the data (project, file) and a presentation to update. */
class AnActionEvent(
  val dataContext: DataContext,
  val presentation: Presentation,
  val place: String,
  val coroutineScope: CoroutineScope,
) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  val isFromMainMenu: Boolean get() = place == ActionPlaces.MAIN_MENU

  val isFromContextMenu: Boolean get() = place.endsWith("Popup")

  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

  companion object {
    @JvmStatic
    fun createEvent(context: DataContext, presentation: Presentation?, place: String, uiKind: ActionUiKind, event: java.awt.event.InputEvent?): AnActionEvent =
      AnActionEvent(context, presentation ?: Presentation(), place, PluginHost.current.application.childScope())
  }
}

object ActionPlaces {
  const val MAIN_MENU: String = "MainMenu"
  const val ACTION_SEARCH: String = "GoToAction"
  const val MAIN_TOOLBAR: String = "MainToolbar"
  const val POPUP: String = "Popup"
  const val UNKNOWN: String = "unknown"

  @JvmStatic
  fun isMainMenuOrActionSearch(place: String): Boolean = place == MAIN_MENU || place == ACTION_SEARCH
}

class ActionManager private constructor() {
  fun getAction(id: String): AnAction? = PluginHost.current.action(id)

  fun getId(action: AnAction): String? = PluginHost.current.actionId(action)

  /**
   * This stub ignores the group and the orientation and gives an empty panel, while the platform's
   * toolbar shows a button for each child of the group.
   */
  fun createActionToolbar(place: String, group: ActionGroup, horizontal: Boolean): ActionToolbar = object : ActionToolbar {
    override val place: String = place
    override val component: javax.swing.JComponent = javax.swing.JPanel()
  }

  companion object {
    /**
     * Each call here makes a new manager, while the platform returns one shared application
     * service.
     */
    @JvmStatic
    fun getInstance(): ActionManager = ActionManager()
  }
}

/** A row of action buttons at a [place], such as the main toolbar. */
interface ActionToolbar {
  val place: String
  val component: javax.swing.JComponent

  /** The component whose data the actions get; the stand-in's toolbars take it from the host's data context. */
  var targetComponent: javax.swing.JComponent?
    get() = null
    set(value) {}
}
