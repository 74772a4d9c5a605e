/*
 * Watches file-system events for the west config file and, after each matching batch is applied,
 * reparses it as INI into a map of section name to key/value pairs, which it hands to
 * WestConfigService. prepareChange only filters events. The applier it returns calls
 * launchConfigReload, which runs reloadConfig on the project scope held by WestConfigScopeService.
 * reloadConfig resolves the config path, file and document, then waits for the document to be
 * committed, so the PSI it parses matches the text.
 */
package com.intellij.clion.west.config

import com.intellij.clion.west.WEST_CONFIG_NAME
import com.intellij.clion.west.WEST_DIRECTORY_NAME
import com.intellij.clion.west.WestProjectPathService
import com.intellij.clion.west.config.WestConfigListener.ChangeType
import com.intellij.lang.tree.util.children
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.blockingContextScope
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.AsyncFileListener.ChangeApplier
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import ini4idea.lang.IniElementTypes
import java.io.IOException
import java.nio.file.Path
import kotlin.io.path.invariantSeparatorsPathString
import kotlinx.coroutines.launch

class WestConfigFileVfsListener(private val project: Project) : AsyncFileListener {

    /**
     * Launching here lets afterVfsChange return without waiting for the reload, which needs
     * suspend calls and read actions.
     */
    private fun launchConfigReload(changeType: ChangeType) {
        WestConfigScopeService.getInstance(project)
            .coroutineScope.launch { reloadConfig(changeType) }
    }

    suspend fun reloadConfig(changeType: ChangeType) {
        // If any lookup finds nothing (no config path, no file, no PSI document), the reload ends
        // quietly and the stored state is left unchanged.
        val westConfigPath = WestProjectPathService.getInstanceAsync(project).getWestConfigPath() ?: return

        val westConfigFile = LocalFileSystem.getInstance().findFileByNioFile(westConfigPath) ?: return

        val westConfigDocument = readAction {
            PsiManager.getInstance(project).findFile(westConfigFile)?.fileDocument
        } ?: return

        // performForCommittedDocument takes a plain callback, so the coroutine scope captured here
        // lets that callback still launch the suspending parse.
        blockingContextScope {
            val coroutineScope = currentThreadCoroutineScope()
            PsiDocumentManager.getInstance(project)
                .performForCommittedDocument(westConfigDocument) {
                    coroutineScope.launch {
                        // Parse the INI file into a map of section name -> (key -> value)
                        val newState = readAction {
                            try {
                                // The PSI file is looked up again because the callback may run
                                // later than the first lookup.
                                val psiFile = PsiManager.getInstance(project).findFile(westConfigFile) ?: return@readAction null
                                psiFile.node!!.children()
                                    .filter { it.elementType == IniElementTypes.INI_SECTION }
                                    .toList()
                                    .associate { section ->
                                        val sectionName = section.children().toList()[0].children().toList()[0].text
                                            .substringAfter("[")
                                            .substringBefore("]")
                                        // The section name is the text between the brackets of the
                                        // section header's first leaf, so "[manifest]" gives
                                        // "manifest". A repeated section name keeps only its last
                                        // occurrence, since associate overwrites.
                                        sectionName to section.children()
                                            .filter { it.elementType == IniElementTypes.INI_PROPERTY }
                                            .toList()
                                            .associate { property ->
                                                val keyValue = property.children().toList()
                                                // If a property has no key or no value, single
                                                // throws NoSuchElementException. That is caught
                                                // below and drops the whole reload. A repeated key
                                                // keeps its last value.
                                                val key = keyValue.single { it.elementType == IniElementTypes.INI_KEY }.text
                                                val value = keyValue.single { it.elementType == IniElementTypes.INI_VALUE }.text
                                                key to value
                                            }
                                    }
                            } catch (_: IOException) {
                                // Any caught parse failure yields null, which ends the launch, so
                                // changeState is skipped.
                                null
                            } catch (_: NullPointerException) {
                                null
                            } catch (_: IndexOutOfBoundsException) {
                                null
                            } catch (_: NoSuchElementException) {
                                null
                            }
                        } ?: return@launch
                        // Only a completely parsed map reaches the service.
                        WestConfigService.getInstanceAsync(project).changeState(newState, changeType)
                    }
                }
        }
    }

    override fun prepareChange(events: List<VFileEvent>): ChangeApplier? {
        // Built with forward slashes to match VFS event paths, which use '/' on every platform.
        val path = Path.of(WEST_DIRECTORY_NAME, WEST_CONFIG_NAME).invariantSeparatorsPathString
        // This is a substring test, so any event whose path contains this fragment counts,
        // including paths below it.
        val touched = events.any { it.path.contains(path) }
        // Returning null tells the platform that this batch needs no follow-up.
        if (touched) return WestConfigChangeApplier(this)
        return null
    }

    class WestConfigChangeApplier(val listener: WestConfigFileVfsListener) : ChangeApplier {
        /**
         * Every matching batch is reported as ON_SAVE, whatever kind of event it was.
         */
        override fun afterVfsChange() = listener.launchConfigReload(ChangeType.ON_SAVE)
    }
}
