/*
 * The base wizard step gets its behaviour from two private pieces. A customization chooses the
 * generators and the settings step for each one. A callback runs generation once the user
 * confirms.
 */
package com.intellij.clion.ide.core.projectWizard

import com.intellij.ide.util.projectWizard.AbstractNewProjectStep
import com.intellij.ide.util.projectWizard.CustomStepProjectGenerator
import com.intellij.ide.util.projectWizard.ProjectSettingsStepBase
import com.intellij.openapi.wm.impl.welcomeScreen.AbstractActionWithPanel
import com.intellij.platform.DirectoryProjectGenerator
import com.intellij.platform.HideableProjectGenerator
import com.intellij.platform.ProjectGeneratorPeer

/**
 * The new-project wizard: lists the registered project generators that are not hidden, shows each one's own settings
 * step or else [CLionProjectSettingsStep], and on Create makes the project folder and lets the generator fill it.
 */
class CLionNewProjectStep : AbstractNewProjectStep<Any>(CLionCustomization()) {
  private class CLionCustomization : Customization<Any>() {
    /**
     * Generators register with differing settings types. The unchecked cast to Any lets one wizard
     * list them all. Each generator later receives the settings its own peer produced (see
     * consume).
     */
    @Suppress("UNCHECKED_CAST")
    override fun getProjectGenerators(): List<DirectoryProjectGenerator<Any>> =
      EP_NAME.extensionList.filterNot { it is HideableProjectGenerator && it.isHidden() } as List<DirectoryProjectGenerator<Any>>

    override fun createCallback(): AbstractCallback<Any> = CLionProjectCallback()

    /**
     * The as? cast yields null for a generator without its own step, and the elvis then falls back
     * to the common settings step.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createProjectSpecificSettingsStep(projectGenerator: DirectoryProjectGenerator<Any>,
                                                   callback: AbstractCallback<Any>): AbstractActionWithPanel =
      (projectGenerator as? CustomStepProjectGenerator<Any>)?.createStep(projectGenerator, callback)
      ?: CLionProjectSettingsStep(projectGenerator, callback)
  }

  private class CLionProjectCallback : AbstractCallback<Any>() {
    override fun consume(settings: ProjectSettingsStepBase<Any>?, projectGeneratorPeer: ProjectGeneratorPeer<Any>) {
      // With no settings step there is no location or generator to use, so the callback generates
      // nothing.
      val step = settings ?: return
      // The location and generator come from the step, while the settings come from the peer the
      // user edited.
      doGenerateProject(step.projectLocation, step.myProjectGenerator, projectGeneratorPeer.settings)
    }
  }
}
