package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle.message
import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.settings.WestSettings.State
import com.intellij.clion.west.ui.WestBoardsComboBox.LoadingStatus
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.AtomicProperty
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.observable.util.transform
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.JBPanelWithEmptyText
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindItem
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.showingScope
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains.Toolchain
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBoxWithRenaming
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.clion.util.ui.externaltool.ExternalToolConfigurable
import org.jetbrains.annotations.VisibleForTesting
import javax.swing.JComponent

class WestConfigurable(val project: Project) : SearchableConfigurable, Disposable.Default {
  private val propertyGraph = PropertyGraph()
  private val toolchainNameProperty: GraphProperty<String?> = propertyGraph.property(null)
  private val buildDirProperty = propertyGraph.property("")
  private val buildOptionsProperty = propertyGraph.property("")
  private val boardNameProperty = propertyGraph.property("")
  val boardRetrievalError = propertyGraph.property(LoadingStatus(AnimatedIcon.Default(), message("settings.west.board.loading")))
  private val westExecutableProperty = propertyGraph.property("")
  private val preferToolchainCMakeProperty = propertyGraph.property(true)

  /**
   * The default executable depends on the current toolchain name, so the normalize/denormalize
   * pair is re-evaluated on each get/set; changing the toolchain can change what an unchanged
   * field maps to.
   */
  private val westNormalizedExecutableProperty = westExecutableProperty.transform(
    { normalize(it, WestSettings.getDefaultWestExecutableByToolchainName(toolchainName)) },
    { denormalize(it, WestSettings.getDefaultWestExecutableByToolchainName(toolchainName)) }
  )

  /**
   * Only the read side normalizes the toolchain name; writes store the value unchanged.
   */
  private var toolchainName: String? by toolchainNameProperty.transform(Toolchain::normalizeToolchainName, { it })

  @get:VisibleForTesting
  var buildDir: String by buildDirProperty.transform({ normalize(it, "build") }, { denormalize(it, "build") })

  @get:VisibleForTesting
  var buildOptions: String by buildOptionsProperty.transform({ normalize(it, "") }, { it })

  @get:VisibleForTesting
  var boardName: String by boardNameProperty.transform({ it }, { it })

  @get:VisibleForTesting
  var westExecutable: String
    get() = westNormalizedExecutableProperty.get()
    set(value) = westNormalizedExecutableProperty.set(value)

  @get:VisibleForTesting
  var preferToolchainCMake: Boolean
    get() = preferToolchainCMakeProperty.get()
    set(value) = preferToolchainCMakeProperty.set(value)

  private val toolchainProperty = AtomicProperty<Toolchain?>(null)
  private val westToolConfigurable: ExternalToolConfigurable = WestExternalToolConfigurable(project, message("west"), toolchainProperty, westNormalizedExecutableProperty)

  /**
   * Evaluated once at construction; reopening the settings creates a new instance, so later
   * workspace or flavor changes are not seen by this object.
   */
  private val isWestProjectConfigured: Boolean = !project.isDefault
                                                 && CMakeWorkspace.getInstance(project).isInitialized
                                                 && CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor

  /**
   * The default project always shows the full form, so template settings can be edited before any
   * West project exists.
   */
  private val shouldShowActualConfigurable = project.isDefault || isWestProjectConfigured

  /**
   * Board name and build options are trimmed and turned into null when blank, so an empty field is
   * stored as null rather than "". Other fields pass through their property transforms.
   */
  private fun getUiState(): State = State(
    toolchainName,
    westExecutable,
    StringUtil.nullize(StringUtil.trim(boardName)),
    buildDir,
    StringUtil.nullize(StringUtil.trim(buildOptions)),
    preferToolchainCMake,
  )

  /**
   * Nullable board name and build options become "" because the backing properties hold non-null
   * strings; getUiState maps them back to null.
   */
  private fun setUiState(value: State) {
    toolchainName = value.toolchainName
    westExecutable = value.westExecutable
    boardName = value.boardName ?: ""
    buildOptions = value.buildOptions ?: ""
    buildDir = value.buildDir
    preferToolchainCMake = value.preferToolchainCMake
  }

  override fun createComponent(): JComponent {
    // Projects that are not West-flavored get an empty-text panel; isModified and apply still
    // compare and write the unchanged state.
    if (!shouldShowActualConfigurable) {
      return JBPanelWithEmptyText().withEmptyText(message("settings.configurable.empty.text"))
    }

    return panel {
      row(message("settings.toolchain.name")) {

        val toolchainComboBox: CPPToolchainsComboBoxWithRenaming = CPPToolchainsComboBoxWithRenaming().also {
          // Tied to this configurable so the combo box is disposed together with
          // disposeUIResources.
          Disposer.register(this@WestConfigurable, it)
        }

        CPPToolchainsUIUtils.toolchainComboBox(this, toolchainNameProperty, toolchainComboBox)
          .align(AlignX.FILL)
          .apply {
            // Keep the resolved toolchain in sync with the selected toolchain name
            toolchainNameProperty.afterChange { toolchainProperty.set(toolchainComboBox.getToolchainByNameOrDefault(it)) }
          }
      }
      westToolConfigurable.classicTextFieldCreator(message("settings.west.executable"))(this)

      row(message("settings.boardName")) {
        // Seeded from the saved board name, not the current UI value, so the combo box starts from
        // the persisted selection.
        val boardComboBox = WestBoardsComboBox(
          project,
          WestSettings.getInstance(project).state.boardName ?: "",
          toolchainProperty, westNormalizedExecutableProperty, boardRetrievalError)
        cell(boardComboBox)
          .resizableColumn()
          .bindItem(boardNameProperty)
          .align(AlignX.FILL)
      }
      row {
        cell()
        // The label starts with the current status text; bindLoadingStatus then follows later
        // updates.
        val statusLabel = HyperlinkLabel(boardRetrievalError.get().text)
        statusLabel.setFontSize(UIUtil.FontSize.SMALL)
        cell(statusLabel).bindLoadingStatus(boardRetrievalError)
      }.layout(RowLayout.PARENT_GRID)

      row(message("settings.buildDir")) {
        textField()
          .bindTextWithDefault(buildDirProperty, "build")
          .align(AlignX.FILL)
      }

      collapsibleGroup(message("settings.advanced")) {
        row(message("settings.buildOptions")) {
          expandableTextField()
            .bindText(buildOptionsProperty)
            .align(AlignX.FILL)
            .comment(message("settings.west.build.option.comment"))
        }

        row {
          checkBox(message("checkbox.prefer.cmake.from.toolchain"))
            .comment(message("comment.checkbox.prefer.cmake.from.toolchain"))
            .bindSelected(preferToolchainCMakeProperty)
        }
      }
    }.apply {
      // Serving the executable field runs only while the panel is showing and stops when it is
      // hidden.
      showingScope("West Settings") {
        westToolConfigurable.serve()
      }
    }
  }

  /**
   * Compares the stored state with a freshly built UI state, so trimming and nullizing in
   * getUiState decide what counts as a change; whitespace-only board or options edits compare
   * equal to null.
   */
  override fun isModified() = WestSettings.getInstance(project).state != getUiState()

  override fun apply() {
    WestSettings.getInstance(project).updateState { getUiState() }
  }

  override fun reset() {
    setUiState(WestSettings.getInstance(project).state)
  }

  override fun disposeUIResources() {
    // Disposes this object and everything registered under it, including the toolchain combo box.
    Disposer.dispose(this)
  }

  override fun getDisplayName(): String = message("west")
  override fun getId(): String = "WestSettings"
  override fun getHelpTopic(): String = "reference.west.general"
}
