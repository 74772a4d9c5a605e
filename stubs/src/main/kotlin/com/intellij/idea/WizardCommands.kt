// Stand-in of the host platform: the `new-project` command and the `ext` rows of the core parts (toolchain and roots
// customizers).
package com.intellij.idea

import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.ToolchainsCustomizer
import com.jetbrains.cidr.project.workspace.OCRootsSynchronizerCustomizer
import java.nio.file.Path

/** `new-project <generator name> <folder> [button...]`: the New Project action, answered with these choices. */
internal fun PluginHost.newProject(project: Project, args: List<String>) {
  dialogInput += mapOf("generator" to args[0], "location" to Path.of(args[1]).toAbsolutePath().toString())
  args.drop(2).ifEmpty { null }?.let { dialogInput["press"] = it.joinToString("\n") } ?: dialogInput.remove("press")
  performAction(project, "NewProject", null)
}

internal fun PluginHost.coreExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  "toolchainsCustomizer" to {
    for (it in extensions("cidr.toolchainsCustomizer", ToolchainsCustomizer::class.java)) {
      out.println("[toolchains] ${it.javaClass.simpleName}: remote toolchains ${it.isRemoteToolchainsEnabled}, " +
                  "bundled tools ${it.hasBundledTools()}, available kinds ${CPPToolSet.Kind.entries.filter(it::isAvailable)}")
    }
  },
  "rootsSynchronizerCustomizer" to {
    for (it in extensions("cidr.rootsSynchronizerCustomizer", OCRootsSynchronizerCustomizer::class.java)) {
      out.println("[workspace] ${it.javaClass.simpleName}: reuse default module ${it.reuseDefaultModule()}, " +
                  "module ${project.name} known ${it.isKnown(Module(project))}, custom module names ${it.customModuleNameProvidersEnabled}")
    }
  },
)
