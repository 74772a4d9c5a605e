// Stand-in of the host platform: the `settings`, `notification` and `write` commands, the printing of a started
// process, and the ext rows of the CMake Python settings page.
package com.intellij.idea

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.notification.NotificationAction
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.util.ui.SHOWING_JOB
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonConfigurableCustomizer
import kotlinx.coroutines.Job
import java.awt.Component
import java.awt.Container
import javax.swing.JComponent

/** Prints `[process] <command line>`, with the variables it sets that differ from this process's in brackets. */
fun showProcess(commandLine: GeneralCommandLine) {
  val env = commandLine.environment.filter { (key, value) -> System.getenv(key) != value }.entries.joinToString { "${it.key}=${it.value}" }
  PluginHost.show("process", commandLine.commandLineString + if (env.isEmpty()) "" else " [$env]")
}

/** The settings page registered under [id]: its form after reset() once pending work settled, then the [values]
 *  (`name=value`) filled in (a named field, else the page's property of that name), isModified(), apply(). */
fun PluginHost.showSettings(project: Project, id: String, values: List<String>) {
  val record = (extensionRecords("com.intellij.projectConfigurable") + extensionRecords("com.intellij.applicationConfigurable"))
                 .firstOrNull { it.attributes["id"] == id } ?: error("no settings page $id")
  val configurable = create(record.implementation!!, project) as SearchableConfigurable
  lateinit var component: JComponent
  application.invokeAndWait {
    component = configurable.createComponent()!!
    configurable.reset()
  }
  settle()
  PluginHost.show("settings", configurable.getDisplayName())
  application.invokeAndWait { showForm(component) }
  if (values.isEmpty()) return
  val fields = values.associate { it.substringBefore('=') to it.substringAfter('=') }
  application.invokeAndWait {
    fillForm(component, fields)
    for ((name, value) in fields.filterKeys { !component.hasField(it) }) {
      val setter = configurable.javaClass.methods.firstOrNull { m -> m.parameterCount == 1 && m.name.substringBefore('$') == "set" + name.replaceFirstChar(Char::uppercase) }
                   ?: error("no field $name")
      setter.invoke(configurable, if (setter.parameterTypes[0] == Boolean::class.javaPrimitiveType) value.toBoolean() else value)
    }
  }
  settle()
  PluginHost.show("settings", "modified: ${configurable.isModified()}")
  application.invokeAndWait {
    configurable.apply()
    (component.getClientProperty(SHOWING_JOB) as? Job)?.cancel()
    configurable.disposeUIResources()
  }
}

private fun Component.hasField(name: String): Boolean = this.name == name || this is Container && components.any { it.hasField(name) }

/** Runs the action of the latest notification that offers one with [text]. */
fun PluginHost.runNotificationAction(project: Project, text: String) {
  val (notification, action) = synchronized(notifications) {
    notifications.asReversed().firstNotNullOfOrNull { n -> n.actions.firstOrNull { it.templatePresentation.text == text }?.let { n to it } }
  } ?: error("no notification offers $text")
  perform(action, dataContext(project, null, NotificationAction.NOTIFICATION_KEY to notification), "Notification", text)
}

/** Writes [lines] into [path] (relative to the project folder) through the virtual file system. */
fun PluginHost.writeFile(project: Project, path: String, lines: List<String>) {
  val file = projectFile(project, path)
  PluginHost.show("write", file.path)
  application.invokeAndWait { file.setBinaryContent(lines.joinToString("\n", postfix = "\n").toByteArray()) }
}

internal fun PluginHost.westExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  "CMakePythonConfigurableCustomizer" to {
    for (customizer in extensions("com.jetbrains.cidr.cpp.cmake.pythonConfigurableCustomizer", CMakePythonConfigurableCustomizer::class.java)) {
      PluginHost.show("settings", "CMake Python | ${customizer.getPythonIntegrationComment(project) ?: "(no comment)"}")
    }
  },
)
