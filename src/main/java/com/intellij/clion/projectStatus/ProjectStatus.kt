package com.intellij.clion.projectStatus

import com.intellij.clion.projectStatus.notifications.ProjectNotification
import com.intellij.clion.projectStatus.widget.WidgetStatus
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.OCFileTypeHelpers

/**
 * The fix menu last computed for a file's banner; null when the file has no fixes.
 */
val PROJECT_FIXES_KEY: Key<ActionGroup> = Key.create("cidr.project.status.fixes")

/**
 * The kind of project state last reported for a file, e.g. "project.is.configured".
 */
val PROJECT_STATE_KIND_KEY: Key<String> = Key.create("cidr.project.status.kind")

private val BUILD_FILE_NAMES = setOf("CMakeLists.txt", "Makefile")

/**
 * True for the files that the project model covers: C/C++ sources and headers, and build files.
 */
fun isProjectAwareFile(file: VirtualFile, project: Project): Boolean =
  OCFileTypeHelpers.isSourceFile(file.name) || OCFileTypeHelpers.isHeaderFile(file.name) ||
  file.name in BUILD_FILE_NAMES || file.extension == "cmake"

/**
 * The banner for a widget status: its text, the banner type of its status, and its kind.
 */
fun WidgetStatus?.convertStatus(): ProjectNotification? =
  this?.let { ProjectNotification(it.text, it.status.panelStatus, it.kind) }
