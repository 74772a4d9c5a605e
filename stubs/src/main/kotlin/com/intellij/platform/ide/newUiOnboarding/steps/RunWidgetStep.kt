// Stand-in of the host platform: the new UI onboarding step that shows the run widget with an animation.
package com.intellij.platform.ide.newUiOnboarding.steps

abstract class RunWidgetStep {
  abstract val animationPath: String

  abstract val animationClassLoader: ClassLoader
}
