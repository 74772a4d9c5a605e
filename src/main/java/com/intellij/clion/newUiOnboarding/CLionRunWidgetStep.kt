/*
 * Points the inherited run-widget onboarding step at a bundled animation resource.
 */
package com.intellij.clion.newUiOnboarding

import com.intellij.platform.ide.newUiOnboarding.steps.RunWidgetStep

class CLionRunWidgetStep : RunWidgetStep() {

  override val animationPath: String = "newUiOnboarding/RunWidgetAnimation.json"

  /**
   * The animation path above is resolved through the class loader that loaded this class.
   */
  override val animationClassLoader: ClassLoader
    get() = CLionRunWidgetStep::class.java.classLoader
}
