// Stand-in of the host platform: the new-project wizard's steps and what they call when the user confirms.
package com.intellij.ide.util.projectWizard

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer

class AbstractNewProjectStep<T> private constructor() {
  /** Makes the project when the user confirms a step. */
  abstract class AbstractCallback<T> {
    abstract fun consume(settings: ProjectSettingsStepBase<T>?, projectGeneratorPeer: ProjectGeneratorPeer<T>)
  }
}

/** A generator that brings its own wizard step. */
interface CustomStepProjectGenerator<T> {
  fun createStep(projectGenerator: DirectoryProjectGenerator<T>?, callback: AbstractNewProjectStep.AbstractCallback<T>?): AbstractActionWithPanel
}

/** A step that asks for the project's folder; confirming it hands the step to [callback]. */
open class ProjectSettingsStepBase<T>(val projectGenerator: DirectoryProjectGenerator<T>?, private val callback: AbstractNewProjectStep.AbstractCallback<T>) :
  AbstractActionWithPanel() {
  var projectLocation: String = ""

  override fun actionPerformed(e: AnActionEvent): Unit = callback.consume(this, object : ProjectGeneratorPeer<T> {})
}
