// Stand-in of the host platform: project generators, the templates of the new-project wizard (EP
// com.intellij.directoryProjectGenerator), and their settings forms.
package com.intellij.platform

import com.intellij.facet.ui.ValidationResult
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

interface DirectoryProjectGenerator<T> {
  fun getName(): String

  fun getLogo(): Icon?

  /** Fills the new project's folder [baseDir]. */
  fun generateProject(project: Project, baseDir: VirtualFile, settings: T, module: Module)

  fun validate(baseDirPath: String): ValidationResult

  fun createPeer(): ProjectGeneratorPeer<T> = GeneratorPeerImpl()
}

abstract class DirectoryProjectGeneratorBase<T> : DirectoryProjectGenerator<T>

/** A generator that the wizard leaves out while it is hidden. */
interface HideableProjectGenerator {
  fun isHidden(): Boolean
}

/** A form that shows [component] and gives [settings]; the no-argument one is empty. */
open class GeneratorPeerImpl<T>(private val settings: T, private val component: JComponent) : ProjectGeneratorPeer<T> {
  @Suppress("UNCHECKED_CAST")
  constructor() : this(Any() as T, JPanel())

  override fun getComponent(myLocationField: TextFieldWithBrowseButton, checkValid: Runnable): JComponent = component

  override fun getSettings(): T = settings

  override fun validate(): ValidationInfo? = null
}
