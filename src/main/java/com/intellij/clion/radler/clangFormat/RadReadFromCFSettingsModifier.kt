/*
 * Decides when a C/C++ file's code style is read from a `.clang-format` file, using two boolean
 * entries in RadCodeStyleSettings: an import flag and a support flag. The modifier first checks
 * the file type and whether import is active, which needs the support flag to be off and the
 * import flag to be on. It then searches parent directories for the nearest `.clang-format` and
 * applies it onto the transient settings. The disabling function turns the import flag off.
 */
package com.intellij.clion.radler.clangFormat

import com.intellij.application.options.CodeStyle
import com.intellij.clion.radler.core.settings.RadCodeStyleSettings
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.modifier.CodeStyleSettingsModifier
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings
import com.jetbrains.clangFormat.ClangFormatUtils
import com.jetbrains.rd.ide.model.BooleanValue
import com.jetbrains.rider.cpp.fileType.CppFileType
import com.jetbrains.rider.settings.key

/**
 * Read by isImportFromCFActive and written by setImportFromCF.
 */
internal val keyEnableClangFormatImport = key("CodeStyle/EditorConfig/EnableClangFormatSupport")
/**
 * Public because the daemon format provider syncs this entry with the clang-format ENABLED flag.
 */
val keyEnableClangFormatSupport = key("CodeStyle/CodeFormatting/CppClangFormat/EnableClangFormatSupport")

internal fun isApplicableForFile(file: PsiFile): Boolean {
  return file.fileType is CppFileType
}

private fun getCustomSettings(settings: CodeStyleSettings): RadCodeStyleSettings
  = settings.getCustomSettings(RadCodeStyleSettings::class.java)

internal fun isImportFromCFActive(project: Project): Boolean {
  val settings = CodeStyle.getSettings(project)

  val customSettings = getCustomSettings(settings)

  (customSettings.data[keyEnableClangFormatSupport] as? BooleanValue)?.let {
    if (it.value) return false // import can be active only if format has not been manually set -- so disable import when format is active.
  }

  // A missing entry, or one that is not a BooleanValue, leaves import inactive.
  return (customSettings.data[keyEnableClangFormatImport] as? BooleanValue)?.value ?: false
}

internal fun setImportFromCF(settings: CodeStyleSettings, importFromCF: Boolean) {
  val customSettings = getCustomSettings(settings)
  customSettings.data[keyEnableClangFormatImport] = BooleanValue(importFromCF)
}

/**
 * Takes a C/C++ file's code style from the nearest `.clang-format` above it while import is on and support is off.
 */
class RadReadFromCFSettingsModifier : CodeStyleSettingsModifier {
  override val name: String = "clang-format"

  override fun modifySettings(settings: TransientCodeStyleSettings, file: PsiFile): Boolean {
    if (!isApplicableForFile(file) || !isImportFromCFActive(file.project)) return false
    // The walk starts at the file's own directory and climbs until a parent is null. For
    // /a/b/x.cpp it checks /a/b, then /a, then the root. No directory, or no match, returns false.
    val clangFormat = generateSequence(file.viewProvider.virtualFile.parent) { it.parent }
      .firstNotNullOfOrNull { it.findChild(".clang-format") } ?: return false
    // Mutates the given transient settings; returning true reports that they changed.
    ClangFormatUtils.applyClangFormatFile(clangFormat, settings)
    return true
  }

  /**
   * Only the import flag is cleared; the support flag is left as it is.
   */
  override fun getDisablingFunction(project: Project): (CodeStyleSettings) -> Unit = { setImportFromCF(it, false) }
}
