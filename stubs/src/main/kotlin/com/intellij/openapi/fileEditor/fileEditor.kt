// Stand-in of the host platform: editors. There is no display: opening an editor prints `[editor] <path>`, then each
// editor that a registered provider creates for the file prints its name and its form once it has settled.
package com.intellij.openapi.fileEditor

import com.intellij.idea.PluginHost
import com.intellij.idea.openEditors
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VirtualFile
import java.beans.PropertyChangeListener
import javax.swing.JComponent

/** An editor of a file. */
interface FileEditor : UserDataHolder, Disposable {
  fun getComponent(): JComponent = javax.swing.JPanel()
  fun getPreferredFocusedComponent(): JComponent? = null
  fun getName(): String = ""
  fun setState(state: FileEditorState) {}
  fun isModified(): Boolean = false
  fun isValid(): Boolean = true
  fun addPropertyChangeListener(listener: PropertyChangeListener) {}
  fun removePropertyChangeListener(listener: PropertyChangeListener) {}
  fun getFile(): VirtualFile? = null
  override fun <T> getUserData(key: com.intellij.openapi.util.Key<T>): T? = null
  override fun dispose() {}
}

interface FileEditorState

/** Creates the editors of the files it accepts (EP com.intellij.fileEditorProvider). */
interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
  fun getEditorTypeId(): String
}

/** A place in a file to go to; going there opens the file's editors. */
class OpenFileDescriptor(project: Project, val file: VirtualFile) {
  fun navigateInEditor(project: Project, requestFocus: Boolean) {
    FileEditorManager.getInstance(project).openEditor(this, requestFocus)
  }
}

class FileEditorManager private constructor(private val project: Project) {
  /** Opens the file's editors, on the UI thread. */
  fun openEditor(descriptor: OpenFileDescriptor, focusEditor: Boolean): List<FileEditor> {
    PluginHost.show("editor", descriptor.file.path)
    return PluginHost.current.openEditors(project, descriptor.file)
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): FileEditorManager = FileEditorManager(project)
  }
}
