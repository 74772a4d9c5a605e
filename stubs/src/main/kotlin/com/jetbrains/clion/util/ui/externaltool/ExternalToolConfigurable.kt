// Stand-in of the host platform: the settings row of an external tool's executable, with a line under it that tells
// the tool's version or why it does not run.
package com.jetbrains.clion.util.ui.externaltool

import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.project.Project
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.swing.JLabel

abstract class ExternalToolConfigurable(protected val project: Project, private val executableProperty: ObservableMutableProperty<String>) {
  private val status = JLabel()

  @Volatile
  private var checked: Any? = null

  /** What the executable is checked with besides its path (e.g. a toolchain). */
  protected open val context: Any? get() = null

  /** The line shown for [executable]: its version, or why it does not run. */
  protected abstract suspend fun check(executable: String): String

  fun classicTextFieldCreator(label: String): Panel.() -> Unit = {
    row(label) { textField().bindText(executableProperty).align(AlignX.FILL) }
    row { cell(status) }
  }

  /** Checks the executable now and after each change of it. */
  suspend fun serve() {
    executableProperty.afterChange { recheck() }
    update()
  }

  protected fun recheck() {
    project.coroutineScope.launch { update() }
  }

  private suspend fun update() {
    val key = executableProperty.get() to context
    if (key == checked) return
    checked = key
    val text = check(key.first)
    if (checked == key) withContext(Dispatchers.EDT) { status.text = text }
  }
}
