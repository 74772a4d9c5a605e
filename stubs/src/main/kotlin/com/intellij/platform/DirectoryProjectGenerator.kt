// Stand-in of the host platform: what makes a new project in a folder (the new-project wizard's generators).
package com.intellij.platform

import com.intellij.facet.ui.ValidationResult
import javax.swing.Icon

interface DirectoryProjectGenerator<T> {
  fun getName(): String

  fun getLogo(): Icon?

  /** Whether a project can be made at [baseDirPath]. */
  fun validate(baseDirPath: String): ValidationResult
}

/** The settings form of a generator. */
interface ProjectGeneratorPeer<T>
