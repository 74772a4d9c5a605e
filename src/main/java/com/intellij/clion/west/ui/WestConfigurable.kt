/*
 * Builds a settings page for West, whose controls bind to observable properties that share one
 * PropertyGraph. Typed delegates pass the raw text through normalize or denormalize against a
 * default, and uiState gathers them into a WestSettings.State. isModified compares that state with
 * the stored one, apply writes it back, and reset loads stored values into the properties. The
 * toolchain picked in the UI is copied into toolchainProperty, which the executable field and the
 * board combo box both read. The real panel appears only for the default project or for an
 * initialized CMake workspace whose flavor is CMakeWestFlavor.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.settings.WestSettings
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.AtomicProperty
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
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsComboBoxWithRenaming
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsUIUtils
import com.jetbrains.clion.util.ui.externaltool.ExternalToolConfigurable
import javax.swing.JComponent

class WestConfigurable(val project: Project) : SearchableConfigurable, Disposable.Default {
  private val propertyGraph = PropertyGraph()

  /**
   * Starts as null, before reset loads the stored toolchain name; reads go through
   * normalizeToolchainName in toolchainNameDelegate.
   */
  private val toolchainNameProperty = propertyGraph.property<String?>(null)
  private val buildDirProperty = propertyGraph.property("")
  private val buildOptionsProperty = propertyGraph.property("")
  private val boardNameProperty = propertyGraph.property("")
  /**
   * Starts as a spinner with a loading message; WestBoardsComboBox and the small label under it
   * share this property.
   */
  internal val boardLoadingStatus = propertyGraph.property(
    WestBoardsComboBox.LoadingStatus(
      AnimatedIcon.Default(),
      CLionWestBundle.message("settings.west.board.loading")
    )
  )
  private val westExecutableProperty = propertyGraph.property("")
  private val preferToolchainCMakeProperty = propertyGraph.property(true)

  /**
   * The default executable comes from toolchainName each time a value is converted, so changing
   * the toolchain changes the default used in both directions.
   */
  private val westNormalizedExecutableProperty = westExecutableProperty.transform(
    { normalize(it, WestSettings.getDefaultWestExecutableByToolchainName(toolchainName)) },
    { denormalize(it, WestSettings.getDefaultWestExecutableByToolchainName(toolchainName)) }
  )
  private val toolchainNameDelegate = toolchainNameProperty.transform(
    { CPPToolchains.Toolchain.normalizeToolchainName(it) },
    { it }
  )
  /**
   * Reads return the normalized name, while writes store the value unchanged in
   * toolchainNameProperty.
   */
  private var toolchainName by toolchainNameDelegate

  private val buildDirDelegate = buildDirProperty.transform(
    { normalize(it, "build") },
    { denormalize(it, "build") }
  )
  /**
   * Read and written through normalize and denormalize with "build" as the default.
   */
  internal var buildDir by buildDirDelegate

  private val buildOptionsDelegate = buildOptionsProperty.transform(
    { normalize(it, "") },
    { it }
  )
  internal var buildOptions by buildOptionsDelegate

  /**
   * Identity transform, used only to expose boardNameProperty as a delegated var.
   */
  private val boardNameDelegate = boardNameProperty.transform(
    { it },
    { it }
  )
  internal var boardName by boardNameDelegate

  internal var westExecutable by westNormalizedExecutableProperty
  internal var preferToolchainCMake by preferToolchainCMakeProperty

  /**
   * Kept outside the graph and set only by the toolchain listener in createComponent.
   */
  private val toolchainProperty = AtomicProperty<CPPToolchains.Toolchain?>(null)

  private val westToolConfigurable: ExternalToolConfigurable = WestExternalToolConfigurable(
    project,
    CLionWestBundle.message("west"),
    toolchainProperty,
    westNormalizedExecutableProperty
  )

  /**
   * Worked out once, when the configurable is constructed, so a later flavor change does not
   * affect this instance.
   */
  private val isWestProjectConfigured = !project.isDefault
                                        && CMakeWorkspace.getInstance(project).isInitialized
                                        && CMakeProjectFlavorService.getInstance(project).flavor is CMakeWestFlavor
  private val shouldShowActualConfigurable = project.isDefault || isWestProjectConfigured

  override fun createComponent(): JComponent {
    if (!shouldShowActualConfigurable) {
      return JBPanelWithEmptyText().withEmptyText(CLionWestBundle.message("settings.configurable.empty.text"))
    }

    return panel {
      row(CLionWestBundle.message("settings.toolchain.name")) {
        val toolchainComboBox = CPPToolchainsComboBoxWithRenaming().also {
          // Parenting the combo box to this configurable lets disposeUIResources release it.
          Disposer.register(this@WestConfigurable, it)
        }

        CPPToolchainsUIUtils.toolchainComboBox(this, toolchainNameProperty, toolchainComboBox).align(AlignX.FILL)

        // Fires for combo box edits and for reset writing toolchainName, so toolchainProperty
        // follows either source.
        toolchainNameProperty.afterChange {
          toolchainProperty.set(toolchainComboBox.getToolchainByNameOrDefault(it))
        }
      }

      // classicTextFieldCreator returns a row builder, which the trailing call invokes inside this
      // panel.
      with(westToolConfigurable) { classicTextFieldCreator(CLionWestBundle.message("settings.west.executable"))() }

      row(CLionWestBundle.message("settings.boardName")) {
        cell(
          WestBoardsComboBox(
            project,
            WestSettings.getInstance(project).state.boardName.orEmpty(),
            toolchainProperty,
            westNormalizedExecutableProperty,
            boardLoadingStatus
          )
        )
          .resizableColumn()
          .bindItem(boardNameProperty)
          .align(AlignX.FILL)
      }

      row {
        // The empty cell fills the label column, so under PARENT_GRID the status link lines up
        // with the board combo box.
        cell()

        cell(HyperlinkLabel(boardLoadingStatus.get().text).apply {
          setFontSize(UIUtil.FontSize.SMALL)
        })
          .bindLoadingStatus(boardLoadingStatus)
      }.layout(RowLayout.PARENT_GRID)

      row(CLionWestBundle.message("settings.buildDir")) {
        textField()
          .bindTextWithDefault(buildDirProperty, "build")
          .align(AlignX.FILL)
      }

      collapsibleGroup(CLionWestBundle.message("settings.advanced")) {
        row(CLionWestBundle.message("settings.buildOptions")) {
          expandableTextField()
            .bindText(buildOptionsProperty)
            .align(AlignX.FILL)
            .comment(CLionWestBundle.message("settings.west.build.option.comment"))
        }

        row {
          checkBox(CLionWestBundle.message("checkbox.prefer.cmake.from.toolchain"))
            .bindSelected(preferToolchainCMakeProperty)
            .comment(CLionWestBundle.message("comment.checkbox.prefer.cmake.from.toolchain"))
        }
      }
    }.also {
      // serve runs only while the panel is showing.
      it.showingScope("West Settings") {
        westToolConfigurable.serve()
      }
    }
  }

  /**
   * Trimmed blank board names and build options become null, so "  " here matches a stored null.
   */
  private var uiState: WestSettings.State
    get() = WestSettings.State(
      toolchainName = toolchainName,
      westExecutable = westExecutable,
      boardName = StringUtil.nullize(StringUtil.trim(boardName)),
      buildDir = buildDir,
      buildOptions = StringUtil.nullize(StringUtil.trim(buildOptions)),
      preferToolchainCMake = preferToolchainCMake
    )
    set(value) {
      toolchainName = value.toolchainName
      westExecutable = value.westExecutable
      // Null board name and build options turn back into empty strings for the text controls.
      boardName = value.boardName.orEmpty()
      buildOptions = value.buildOptions.orEmpty()
      buildDir = value.buildDir
      preferToolchainCMake = value.preferToolchainCMake
    }

  /**
   * Any difference between the stored state and one rebuilt from the controls marks the page as
   * modified.
   */
  override fun isModified(): Boolean = WestSettings.getInstance(project).state != uiState

  override fun apply() {
    // The stored state is replaced by a fresh snapshot of the controls.
    WestSettings.getInstance(project).updateState { uiState }
  }

  override fun reset() {
    uiState = WestSettings.getInstance(project).state
  }

  override fun getDisplayName(): String = CLionWestBundle.message("west")

  override fun getId(): String = "WestSettings"

  override fun getHelpTopic(): String = "reference.west.general"

  /**
   * Disposing this also disposes the toolchain combo box registered in createComponent.
   */
  override fun disposeUIResources() {
    Disposer.dispose(this)
  }
}
