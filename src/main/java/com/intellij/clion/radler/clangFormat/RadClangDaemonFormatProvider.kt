/*
 * Supplies clang-format text to the daemon by asking the backend to export the current code style,
 * falling back to a minimal LLVM-based config. It also keeps two flags in step: the clang-format
 * settings' ENABLED and the enable-support entry in RadCodeStyleSettings. Which flag wins depends
 * on whether the change came from the widget. Collected options are never applied to transient
 * settings here.
 */
package com.intellij.clion.radler.clangFormat

import com.intellij.clion.radler.core.settings.RadCodeStyleSettings
import com.intellij.clion.radler.core.util.callSomehow
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings
import com.jetbrains.cidr.lang.daemon.clang.format.ClangDaemonFormatProvider
import com.jetbrains.clangFormat.settings.ClangFormatSettings
import com.jetbrains.rd.ide.model.BooleanValue
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.radFormatterModel
import com.jetbrains.rider.protocol.protocol

internal class RadClangDaemonFormatProvider : ClangDaemonFormatProvider() {
  companion object {
    private val LOG = Logger.getInstance(RadClangDaemonFormatProvider::class.java)
  }

  /**
   * Returned when there is no project, or when the backend returns an empty string.
   */
  private val defaultFormat = "# Empty CLion C/C++ Code Style settings\nBasedOnStyle: LLVM"

  /**
   * Always false, so the base class is told that nothing was applied to the transient settings.
   */
  override fun applyCollectedSettings(settings: TransientCodeStyleSettings, codeFile: PsiFile, formattingOptionValue: Map<String, Any>): Boolean = false
  override fun convertCodeStyleToClangFormat(project: Project?, style: CodeStyleSettings): String {
    // Without a project there is no backend to ask.
    if (project == null) return defaultFormat
    // The backend produces the clang-format text.
    val clangFormatAsString = IdeBackend.getInstance(project).solution.radFormatterModel.exportClangFormat.callSomehow(Unit, project.protocol)
    // An empty export is treated as no result and replaced by the fallback config.
    return clangFormatAsString.takeIf { it.isNotEmpty() } ?: defaultFormat
  }

  override fun syncClangFormatSettings(project: Project, settings: CodeStyleSettings, changeFromWidget: Boolean) {
    LOG.debug("syncClangFormatSettings: $changeFromWidget")
    val riderCS = settings.getCustomSettings(RadCodeStyleSettings::class.java)
    val cfCS = settings.getCustomSettings(ClangFormatSettings::class.java)
    // A missing entry, or one that is not a BooleanValue, counts as disabled.
    val cfEnabledInRider = (riderCS.data[keyEnableClangFormatSupport] as? BooleanValue)?.value ?: false
    val isModified = cfCS.ENABLED != cfEnabledInRider
    if (isModified) {
      // A widget change copies the clang-format flag into the Rad settings; any other change
      // copies the Rad flag into the clang-format settings. For example, with ENABLED true and no
      // Rad entry, a non-widget sync sets ENABLED to false.
      if (changeFromWidget) {
        LOG.debug(">Rider: ${cfCS.ENABLED}")
        riderCS.data[keyEnableClangFormatSupport] = BooleanValue(cfCS.ENABLED)
      } else {
        LOG.debug(">CF   : $cfEnabledInRider")
        cfCS.ENABLED = cfEnabledInRider
      }
    }
    // Only the non-widget path bumps the modification count and notifies listeners, since only
    // that path changed the clang-format settings.
    if (isModified && !changeFromWidget) {
      settings.modificationTracker.incModificationCount()
      CodeStyleSettingsManager.getInstance(project).notifyCodeStyleSettingsChanged()
    }
  }
}
