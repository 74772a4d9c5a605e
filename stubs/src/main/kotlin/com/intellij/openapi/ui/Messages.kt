// Stand-in of the host platform: message dialogs. Each prints `[dialog] title`, its message and buttons, and closes with
// its answer of -Dstandin.answer (PluginHost.nextDialogAnswer): ok presses the default button, cancel closes it (-1).
package com.intellij.openapi.ui

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import java.awt.Component
import javax.swing.Icon

object Messages {
  const val OK: Int = 0

  @JvmStatic
  fun showErrorDialog(project: Project?, message: String, title: String) {
    showDialog(message, title, arrayOf("OK"), 0, null)
  }

  @JvmStatic
  fun showDialog(message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int {
    PluginHost.show("dialog", title)
    PluginHost.show("form", "label: $message")
    PluginHost.show("form", "buttons: ${options.joinToString()}")
    val answer = if (PluginHost.current.nextDialogAnswer() == "ok") defaultOptionIndex else -1
    PluginHost.show("dialog", "$title: ${options.getOrElse(answer) { "cancel" }}")
    return answer
  }

  @JvmStatic
  fun showDialog(parent: Component?, message: String, title: String, options: Array<String>, defaultOptionIndex: Int, icon: Icon?): Int =
    showDialog(message, title, options, defaultOptionIndex, icon)
}
