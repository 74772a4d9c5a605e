// Stand-in of the host platform: the new-project wizard. Without a display its dialog does what the user does: it lists
// the generators, shows the chosen one's settings step, sets the location and presses Create (or the buttons named);
// the `new-project` command gives those answers. Create makes the folder and opens it as a project with one module.
package com.intellij.ide.util.projectWizard

import com.intellij.execution.process.OSProcessHandler
import com.intellij.idea.PluginHost
import com.intellij.idea.fillForm
import com.intellij.idea.showForm
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.LabeledComponent
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.VerticalFlowLayout
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer
import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel

abstract class AbstractNewProjectDialog {
  protected abstract fun createNewProjectStep(): AbstractNewProjectStep<*>

  fun show() {
    PluginHost.show("dialog", "New Project")
    createNewProjectStep().answer(PluginHost.current.dialogInput)
  }
}

abstract class AbstractNewProjectStep<T>(private val customization: Customization<T>) {
  /** What Create does with the step's settings. */
  abstract class AbstractCallback<T> {
    abstract fun consume(settings: ProjectSettingsStepBase<T>?, projectGeneratorPeer: ProjectGeneratorPeer<T>)
  }

  /** What a wizard lists and the step it shows for each generator. */
  abstract class Customization<T> {
    abstract fun getProjectGenerators(): List<DirectoryProjectGenerator<T>>

    abstract fun createCallback(): AbstractCallback<T>

    abstract fun createProjectSpecificSettingsStep(projectGenerator: DirectoryProjectGenerator<T>,
                                                   callback: AbstractCallback<T>): AbstractActionWithPanel
  }

  /** Answers the wizard from [input]: `generator` (its name), `location`, and `press` (the buttons to press in order, one
   *  a line; default Create). */
  internal fun answer(input: Map<String, String>) {
    val generators = customization.getProjectGenerators()
    PluginHost.show("wizard", "generators: ${generators.joinToString { it.getName() }}")
    val generator = generators.firstOrNull { it.getName() == input["generator"] }
                    ?: return PluginHost.show("wizard", "no generator ${input["generator"]}")
    val step = customization.createProjectSpecificSettingsStep(generator, customization.createCallback())
    try {
      val panel = step.createPanel()
      fillForm(panel, input)
      PluginHost.show("wizard", "step ${generator.getName()}")
      showForm(panel)
      val create = step.actionButton
      PluginHost.show("form", "button: ${create.text}${if (create.isEnabled) "" else " (disabled)"}")
      for (name in input["press"]?.split("\n") ?: listOf(create.text)) {
        // As the user does, a button is pressed once the processes that the previous one started have ended.
        while (OSProcessHandler.running.get() > 0) Thread.sleep(20)
        val button = if (name == create.text) create else findButton(panel, name) ?: error("no button $name")
        if (!button.isEnabled) return PluginHost.show("wizard", "${button.text} is disabled")
        PluginHost.show("wizard", "press ${button.text}")
        button.doClick(0)
      }
    }
    finally {
      Disposer.dispose(step)
    }
  }

  private fun findButton(component: Component, text: String): JButton? = when {
    component is JButton && component.text == text -> component
    component is Container -> component.components.firstNotNullOfOrNull { findButton(it, text) }
    else -> null
  }

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<DirectoryProjectGenerator<*>> = ExtensionPointName("com.intellij.directoryProjectGenerator")

    /** Makes the folder [location], opens it as a project with one module and lets [generator] fill it. */
    @JvmStatic
    fun <T> doGenerateProject(location: String, generator: DirectoryProjectGenerator<T>, settings: T): Project {
      val dir = Files.createDirectories(Path.of(location))
      val project = PluginHost.current.openProject(dir.toString())
      generator.generateProject(project, LocalFileSystem.getInstance().findFileByPath(dir.toString())!!, settings, Module(project))
      val files = Files.list(dir).use { it.map { file -> file.fileName.toString() }.sorted().toList() }
      PluginHost.show("project", "created $dir, module ${project.name}, files: ${files.ifEmpty { listOf("none") }.joinToString()}")
      return project
    }
  }
}

/** A wizard step: the location field, the generator's form under it, an error line; Create checks them first. */
open class ProjectSettingsStepBase<T>(
  @JvmField val myProjectGenerator: DirectoryProjectGenerator<T>,
  private val callback: AbstractNewProjectStep.AbstractCallback<T>,
) : AbstractActionWithPanel() {
  private val locationField = TextFieldWithBrowseButton().apply { textField.name = "location" }
  private val errorLabel = JLabel()

  val peer: ProjectGeneratorPeer<T> by lazy { myProjectGenerator.createPeer() }

  override val actionButton: JButton = JButton("Create").apply {
    addActionListener { if (checkValid()) callback.consume(this@ProjectSettingsStepBase, peer) }
  }

  val projectLocation: String get() = locationField.text.trim()

  override fun createPanel(): JPanel = JPanel(BorderLayout()).apply {
    add(createBasePanel(), BorderLayout.CENTER)
    add(errorLabel, BorderLayout.SOUTH)
  }

  protected open fun createBasePanel(): JPanel = JPanel(VerticalFlowLayout(0, 0)).apply {
    add(createLocationComponent())
    createAdvancedSettings()?.let(::add)
  }

  protected open fun createLocationComponent(): LabeledComponent<TextFieldWithBrowseButton> =
    LabeledComponent.create(locationField, "Location:")

  protected open fun createAdvancedSettings(): JPanel? =
    JPanel(BorderLayout()).apply { add(peer.getComponent(locationField) { checkValid() }) }

  /** Checks the location (given, not a file), then the generator and its form; shows and prints the first error. */
  fun checkValid(): Boolean {
    val location = projectLocation
    val error = when {
      location.isEmpty() -> "Enter the project location"
      Files.isRegularFile(Path.of(location)) -> "$location is a file, not a folder"
      else -> myProjectGenerator.validate(location).errorMessage ?: peer.validate()?.message
    }
    errorLabel.text = error.orEmpty()
    error?.let { PluginHost.show("wizard", "error: $it") }
    return error == null
  }
}
