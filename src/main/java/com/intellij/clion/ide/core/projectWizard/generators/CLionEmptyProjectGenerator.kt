/*
 * Offers an empty CLion project template in the new-project wizard, accepting any base directory
 * and adding no settings of its own.
 */
package com.intellij.clion.ide.core.projectWizard.generators

import com.intellij.clion.ide.core.CLionIDECoreBundle
import com.intellij.facet.ui.ValidationResult
import com.intellij.icons.AllIcons
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.GeneratorPeerImpl
import com.intellij.platform.ProjectGeneratorPeer
import com.jetbrains.cidr.cpp.cmake.projectWizard.generators.CLionProjectGenerator
import com.jetbrains.cidr.fus.CidrWorkspaceUsageCounterCollector

import javax.swing.Icon

class CLionEmptyProjectGenerator : CLionProjectGenerator<Any>() {
    override fun getName(): String = CLionIDECoreBundle.message("empty.project.generator.name")
    override fun getLogo(): Icon = AllIcons.Nodes.Module
    /**
     * Returns the same singleton peer for every wizard session.
     */
    override fun createPeer(): ProjectGeneratorPeer<Any> = CLionEmptyProjectGeneratorPeer
    override fun validate(baseDirPath: String): ValidationResult = ValidationResult.OK

    override fun generateProject(project: Project, baseDir: VirtualFile, settings: Any, module: Module) {
        // Base generation runs first, so the statistics event is only recorded after it returns
        // without throwing.
        super.generateProject(project, baseDir, settings, module)
        // The "Empty" label tags this template in the workspace usage statistics.
        CidrWorkspaceUsageCounterCollector.logProjectCreated("Empty", project)
    }

    private object CLionEmptyProjectGeneratorPeer : GeneratorPeerImpl<Any>()
}
