// Stand-in of the host platform: the `open` command (an editor opens, language servers that want the file start, and
// the banners that providers give show), the `click` command (what the user clicks in a banner, tooltip or popup) and the
// `type` command (what the user types into a popup's field).
package com.intellij.idea

import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorProvider
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.lsp.api.LspServerManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import javax.swing.JComponent
import javax.swing.JTextField

/** What opening [file] does: its editor opens, the language servers that want it start, and each editor notification
 *  provider's banner shows above it. */
fun PluginHost.openFile(project: Project, file: VirtualFile) {
  PluginHost.show("editor", file.path)
  LspServerManager.getInstance(project).fileOpened(file)
  application.invokeAndWait { openEditors(project, file) }
  val editor = object : FileEditor {}
  val factories = extensions("com.intellij.editorNotificationProvider", EditorNotificationProvider::class.java)
    .mapNotNull { it.collectNotificationData(project, file) }
  val banners = mutableListOf<JComponent>()
  application.invokeAndWait { factories.mapNotNullTo(banners) { it.apply(editor) } }
  settle()
  banners.filterIsInstance<EditorNotificationPanel>().forEach { PluginHost.show("banner", it.toString()) }
}

/** Creates, on the UI thread, the editors that registered providers give for [file]; each prints its name and form once
 *  what it started on the UI thread has run. They stay open until the project closes. */
fun PluginHost.openEditors(project: Project, file: VirtualFile): List<FileEditor> =
  extensions("com.intellij.fileEditorProvider", FileEditorProvider::class.java).filter { it.accept(project, file) }.map { provider ->
    provider.createEditor(project, file).also { editor ->
      Disposer.register(project, editor)
      application.invokeLater {
        PluginHost.show("editor", "${provider.getEditorTypeId()} ${editor.getName()}")
        showForm(editor.getComponent())
      }
    }
  }

/** Types [text] into the open popup's focused text field and accepts it (Enter), on the UI thread; then prints the form
 *  the popup was shown over. */
fun PluginHost.typeText(text: String) {
  val popup = JBPopup.open ?: error("no popup open to type into")
  val field = popup.focus as? JTextField ?: error("no text field in the popup")
  application.invokeAndWait {
    field.text = text
    field.postActionEvent()
    popup.owner?.let(::showForm)
  }
}

/** Clicks what the host shows under [text], on the UI thread. */
fun PluginHost.click(text: String) {
  val target = clickables[text] ?: error("nothing to click: $text")
  application.invokeAndWait { target() }
}
