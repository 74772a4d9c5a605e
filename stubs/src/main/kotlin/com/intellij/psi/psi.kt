// Stand-in of the host platform: PSI files over virtual files, one per file and project; C/C++ files (the engine's file
// type) get the engine's PSI file. A file whose type has a parser (`com.intellij.lang.FileParser`) gives its syntax
// tree, parsed from the text on disk; documents are the files' text and are always committed.
package com.intellij.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.FileParser
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.rider.cpp.fileType.CppFileType
import com.jetbrains.rider.cpp.fileType.psi.CppFile

/** A code element the editor can navigate to. */
interface NavigatablePsiElement

/** An element of a file's code. */
interface PsiElement {
  val containingFile: PsiFile?
}

class FileViewProvider(val virtualFile: VirtualFile)

open class PsiFile(val project: Project, virtualFile: VirtualFile) : UserDataHolderBase(), PsiElement {
  override val containingFile: PsiFile get() = this

  val viewProvider: FileViewProvider = FileViewProvider(virtualFile)

  val virtualFile: VirtualFile get() = viewProvider.virtualFile

  val name: String get() = virtualFile.name

  val fileType: FileType get() = virtualFile.fileType

  val node: ASTNode? get() = (fileType as? FileParser)?.parse(String(virtualFile.contentsToByteArray()))

  val fileDocument: Document get() = Document(virtualFile)

  override fun toString(): String = "${javaClass.simpleName}:$name"
}

class PsiDirectory(val virtualFile: VirtualFile)

@Service(Service.Level.PROJECT)
class PsiManager(private val project: Project) {
  private val files = mutableMapOf<VirtualFile, PsiFile>()

  fun findFile(file: VirtualFile): PsiFile? = if (file.isDirectory || !file.isValid) null else synchronized(files) {
    files.getOrPut(file) { if (file.fileType == CppFileType) CppFile(project, file) else PsiFile(project, file) }
  }

  fun findDirectory(file: VirtualFile): PsiDirectory? = if (file.isDirectory) PsiDirectory(file) else null

  companion object {
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

class PsiDocumentManager {
  fun performForCommittedDocument(document: Document, action: Runnable): Unit = action.run()

  companion object {
    fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
