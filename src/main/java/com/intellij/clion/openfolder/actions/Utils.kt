/*
 * Finds, creates on demand and opens the c_cpp_properties JSON file for a project.
 * createOrEditCCppProperties first uses the file behind the properties already held by
 * CCppPropertiesService. Only when that is absent does it build defaults and call
 * createOrGetCCppProperties, which writes them under the service's working directory. Both paths
 * end in editCCppProperties, which needs the file to be known to the virtual file system.
 */
package com.intellij.clion.openfolder.actions

import com.intellij.clion.openfolder.C_CPP_PROPERTIES_CONFIGURATION_DEFAULT
import com.intellij.clion.openfolder.C_CPP_PROPERTIES_DEFAULT
import com.intellij.clion.openfolder.DEFAULT_CLION_C_CPP_PROPERTIES_LOCATION
import com.intellij.clion.openfolder.json.CCppProperties
import com.intellij.clion.openfolder.json.CCppPropertiesSerializer
import com.intellij.clion.openfolder.workspace.CCppPropertiesService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.fileEditor.OpenFileDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.platform.backend.workspace.virtualFile
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import kotlin.io.path.div
import kotlin.io.path.exists
import kotlin.io.path.writeText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates `.idea/c_cpp_properties.json` if it does not exist and returns the path to it.
 */
suspend fun createOrGetCCppProperties(
    project: Project,
    cCppProperties: CCppProperties,
): Path {
    val cCppPropertiesService = project.serviceAsync<CCppPropertiesService>()
    val workingDir = cCppPropertiesService.workingDirectory
    val cCppPropertiesPath = workingDir / DEFAULT_CLION_C_CPP_PROPERTIES_LOCATION
    // An existing file is returned as is and the passed properties are ignored.
    if (cCppPropertiesPath.exists()) {
        return cCppPropertiesPath
    }
    withContext(Dispatchers.IO) {
        Files.createDirectories(cCppPropertiesPath.parent)
        // CREATE_NEW makes the write throw if the file appeared after the exists check, rather
        // than overwriting it.
        cCppPropertiesPath.writeText(
            CCppPropertiesSerializer.serialize(cCppProperties),
            Charsets.UTF_8,
            StandardOpenOption.CREATE_NEW,
        )
        // Refreshing makes the new file visible to findFileByNioPath in editCCppProperties;
        // without it the open could silently do nothing.
        VirtualFileManager.getInstance().refreshAndFindFileByNioPath(cCppPropertiesPath)
    }
    return cCppPropertiesPath
}

/**
 * Opens the given [path] in the editor, if the file can be found.
 */
suspend fun editCCppProperties(
    project: Project,
    path: Path,
) {
    // Returns without error when the virtual file system does not know the path.
    val vf = VirtualFileManager.getInstance().findFileByNioPath(path) ?: return
    // Editor navigation runs on the EDT; true asks for focus.
    withContext(Dispatchers.EDT) {
        val fileDescriptor = OpenFileDescriptor(project, vf)
        fileDescriptor.navigateInEditor(project, true)
    }
}

/**
 * Creates `.idea/c_cpp_properties.json` if it does not exist and opens it in the editor.
 */
suspend fun createOrEditCCppProperties(project: Project) {
    val cCppPropertiesService = project.serviceAsync<CCppPropertiesService>()
    val properties = cCppPropertiesService.properties
    // A null anywhere in this chain, such as no loaded properties or no virtual file, falls back
    // to creating the file.
    val existingPath = properties?.entitySource?.virtualFileUrl?.virtualFile?.toNioPath()
    // The deepCopy flag is true when the project has at least one initialized CIDR workspace.
    val path = (existingPath ?: createOrGetCCppProperties(
        project,
        C_CPP_PROPERTIES_DEFAULT.copy(
            configurations = listOf(
                C_CPP_PROPERTIES_CONFIGURATION_DEFAULT.deepCopy(CidrWorkspace.getInitializedWorkspaces(project).isNotEmpty())
            )
        )
    ))
    editCCppProperties(project, path)
}
