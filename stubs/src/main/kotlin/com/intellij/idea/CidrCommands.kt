// Stand-in of the host platform: `ext` rows of the C/C++ code model: the resolve configurations the host holds and the
// one it picks for each source, the project fixes for a file, and the engine's quick fixes.
package com.intellij.idea

import com.intellij.clion.projectStatus.popup.ProjectFixesProvider
import com.intellij.clion.radler.core.quickFixes.RadQuickFixesManager
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCResolveConfigurationChooser
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.selectSuitableResolveConfiguration
import com.jetbrains.rider.model.RadQuickFixKind
import java.nio.file.Path

internal fun PluginHost.cidrExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  "ocWorkspace" to {
    val base = Path.of(project.basePath!!)
    val configurations = OCWorkspace.getInstance(project).configurations
    if (configurations.isEmpty()) out.println("[configuration] none")
    for (configuration in configurations) {
      out.println("[configuration] ${configuration.uniqueId} | ${configuration.name} | ${configuration.variant ?: "-"} | ${configuration.sources.size} files")
      for (language in configuration.enabledLanguageKinds) {
        val settings = configuration.getCompilerSettings(language)
        out.println("[compiler] $language | ${settings.compilerExecutable} ${settings.compilerKind} | ${settings.compilerSwitches ?: ""}")
      }
      for (file in configuration.sources.sortedBy { it.path }) {
        out.println("[source] ${base.relativize(file.toNioPath())} ${configuration.getDeclaredLanguageKind(file)}")
      }
    }
    // The host's pick of each source's configuration: the registered choosers' first pick, else its own.
    for (file in configurations.flatMap { it.sources }.distinct().sortedBy { it.path }) {
      val offered = configurations.filter { file in it.sources }
      val picked = OCResolveConfigurationChooser.EP_NAME.extensionList.firstNotNullOfOrNull { it.selectPreselectedResolveConfiguration(project, offered) }
                   ?: selectSuitableResolveConfiguration(offered)
      out.println("[resolve] ${base.relativize(file.toNioPath())} -> ${picked?.uniqueId}")
    }
  },
  "projectFixesProvider" to { args ->
    val file = args.firstOrNull()?.let { projectFile(project, it) }
    for (provider in extensions("com.intellij.clion.projectStatus.projectFixesProvider", ProjectFixesProvider::class.java)) {
      val fixes = runBlockingCancellable { provider.collectFixes(project, file, dataContext(project, file)) }.orEmpty()
      out.println("[fixes] " + fixes.joinToString { it.templatePresentation.text.orEmpty() })
    }
  },
  "radQuickFix" to { args ->
    val kind = RadQuickFixKind.valueOf(args[0])
    val manager = project.getService(RadQuickFixesManager::class.java)
    out.println("[quickfix] $kind: ${if (manager.isQuickFixAvailable(kind)) "available" else "not available"}")
    runBlockingCancellable { manager.executeQuickFix(kind, dataContext(project, null)) }
  },
)
