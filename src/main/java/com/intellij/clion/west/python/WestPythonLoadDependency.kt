/*
 * Binds a Python interpreter to West-flavored CMake projects while the project loads.
 * WestPythonLoadDependency runs setupInterpreter in WestPythonScopeService's coroutine scope.
 * setupInterpreter goes on only for a West flavor, a local toolchain and a known .west parent
 * path, then hands off to setupSdkAndUpdateWestExecutable. That helper reuses a registered Python
 * SDK under the workspace path, or else a virtual environment detected there, and touches the
 * facet only on the EDT.
 */
package com.intellij.clion.west.python

import com.intellij.clion.west.CMakeWestFlavor
import com.intellij.clion.west.WestProjectPathService
import com.intellij.clion.west.settings.WestSettings
import com.intellij.ide.util.RunOnceUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.roots.ui.configuration.projectRoot.ProjectSdksModel
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.util.io.FileUtil
import com.intellij.python.community.plugin.minor.facet.setSdkToFacet
import com.intellij.util.ThreeState
import com.jetbrains.cidr.cpp.cmake.flavor.CMakeProjectFlavorService
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonSdkService
import com.jetbrains.cidr.cpp.cmake.python.CMakePythonSettingsService
import com.jetbrains.cidr.cpp.cmake.workspace.FutureProvider
import com.jetbrains.cidr.cpp.cmake.workspace.ReloadFlag
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.python.sdk.BASE_DIR
import com.jetbrains.python.sdk.PythonSdkType
import com.jetbrains.python.sdk.detectVirtualEnvs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.future
import kotlinx.coroutines.withContext
import java.nio.file.Path
import java.util.concurrent.CompletableFuture

private const val WEST_PYTHON_STATE_FORCED = "west.python.state.forced"
private val LOGGER = Logger.getInstance(WestPythonLoadDependency::class.java)

suspend fun setupInterpreter(project: Project) {
    // check the flavor state is west
    val flavor = CMakeProjectFlavorService.getInstanceAsync(project).flavor
    if (flavor !is CMakeWestFlavor) return

    // support local sdk only
    val toolchainName = WestSettings.getInstanceAsync(project).state.toolchainName
    val toolchain = CPPToolchains.getInstance().getToolchainByNameOrDefault(toolchainName)
    // Remote-like toolchains are skipped, and so is the case where neither the named toolchain nor
    // a default one exists.
    if (toolchain == null || toolchain.toolSetKind.isRemoteLike) return

    val projectPath: Path? = WestProjectPathService.getInstanceAsync(project).getDotWestParentPath()
    if (projectPath == null) {
        LOGGER.info("projectPath is null")
        return
    }

    // set python state YES automatically, once per project
    val pythonSettingsService = CMakePythonSettingsService.getInstanceAsync(project)
    // Keyed by WEST_PYTHON_STATE_FORCED, so YES is forced only on the first run; if the user later
    // sets NO, the check below respects it.
    RunOnceUtil.runOnceForProject(project, WEST_PYTHON_STATE_FORCED) {
        pythonSettingsService.setPythonState(ThreeState.YES)
    }

    // if already set, we're good
    val pythonSdkService = CMakePythonSdkService.getInstanceAsync(project)
    // Stops if an SDK is already configured or Python is disabled, so an interpreter that is
    // already chosen is never replaced.
    if (pythonSdkService.getPythonSdk() != null || pythonSettingsService.pythonState == ThreeState.NO) return

    setupSdkAndUpdateWestExecutable(project, projectPath)
}

private suspend fun setupSdkAndUpdateWestExecutable(project: Project, projectPath: Path) {
    // Assumes the project has at least one module, because first() throws on an empty module list.
    val module = ProjectUtil.getModules(project).first()
    val context = UserDataHolderBase().also { it.putUserData(BASE_DIR, projectPath) }
    val model = ProjectSdksModel().apply { reset(project) }

    val existingSdks = model.sdks.filter { it.sdkType is PythonSdkType }
    // With strict=false, isAncestor also matches an SDK whose home equals projectPath; for
    // example, projectPath /ws matches home /ws/.venv/bin/python but not /opt/python3.
    val existing = existingSdks.firstOrNull {
        FileUtil.isAncestor(projectPath.toString(), it.homePath.toString(), false)
    }
    if (existing != null) {
        withContext(Dispatchers.EDT) {
            setSdkToFacet(existing, module)
            LOGGER.info("set existing Python SDK: ${existing.name}")
        }
        return
    }

    // Detection receives the registered SDKs and the workspace path through BASE_DIR in the
    // context; the same ancestor test accepts only an environment under projectPath.
    val detectedWestVenv = detectVirtualEnvs(null, existingSdks, context).firstOrNull {
        FileUtil.isAncestor(projectPath.toString(), it.homePath.toString(), false)
    }
    if (detectedWestVenv == null) {
        LOGGER.info("Cannot find West virtual environment for $projectPath")
        return
    }

    // Registering the SDK and binding it to the facet run on the EDT; if setup fails, nothing is
    // added.
    withContext(Dispatchers.EDT) {
        setupSdkAndAssociate(null, module, detectedWestVenv, existingSdks)
    }
}

class WestPythonLoadDependency : FutureProvider<ReloadFlag> {
    override fun getFuture(project: Project): CompletableFuture<ReloadFlag> {
        return WestPythonScopeService.getInstance(project).coroutineScope.future {
            setupInterpreter(project)
            // The flag is returned whatever setupInterpreter did; if setupInterpreter throws, the
            // future completes exceptionally instead.
            ReloadFlag.RELOAD_ONLY_WHEN_CHANGED
        }
    }
}
