// Stand-in of the protocol layer: the project model's entities that the backend knows files by, one numbered entity
// a file of the project folder.
package com.jetbrains.rider.projectView.workspace

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.url.VirtualFileUrl
import java.nio.file.Path

class ProjectModelEntity internal constructor(val id: Int, val url: VirtualFileUrl?)

private val entities = mutableListOf<ProjectModelEntity>()

@Suppress("UnusedReceiverParameter")
fun WorkspaceModel.getProjectModelEntities(file: VirtualFile, project: Project): List<ProjectModelEntity> {
  if (project.basePath?.let { file.toNioPath().startsWith(Path.of(it)) } != true) return emptyList()
  return synchronized(entities) {
    listOf(entities.firstOrNull { it.url?.url == file.url } ?: ProjectModelEntity(entities.size, VirtualFileUrl(file.url)).also { entities += it })
  }
}

@Suppress("UnusedReceiverParameter")
fun ProjectModelEntity.getId(project: Project): Int? = id

@Suppress("UnusedReceiverParameter")
fun WorkspaceModel.getProjectModelEntity(id: Int): ProjectModelEntity? = synchronized(entities) { entities.getOrNull(id) }
