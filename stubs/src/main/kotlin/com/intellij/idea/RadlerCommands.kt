// Stand-in of the host platform: the `ext` rows of the C/C++ engine's front-end parts (code styles, clang-format,
// inspections, entry points, data-flow analysis, the split front end, performance commands).
package com.intellij.idea

import com.intellij.application.options.CodeStyle
import com.intellij.clion.radler.core.protocol.RadSymbolsHost
import com.intellij.codeInspection.InspectionToolProvider
import com.intellij.ide.AboutPopupDescriptionProvider
import com.intellij.ide.FeedbackDescriptionProvider
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.platform.identifiers.highlighting.frontend.split.ThinIdentifierHighlightingUnsuppressor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.codeStyle.CodeStyleSettings
import com.intellij.psi.codeStyle.PredefinedCodeStyle
import com.intellij.psi.codeStyle.modifier.TransientCodeStyleSettings
import com.intellij.resharper.cpp.assist.utils.CppTypingAssistOptionsProviderBase
import com.jetbrains.cidr.lang.daemon.clang.format.ClangDaemonFormatProvider
import com.jetbrains.cidr.lang.inspections.dfa.OCDFAInspectionConfig
import com.jetbrains.performancePlugin.CommandProvider
import com.jetbrains.rider.settings.SettingsViewModelHost
import org.jdom.Element
import java.nio.file.Files
import java.nio.file.Path

private fun Project.psiFile(path: String): PsiFile =
  LocalFileSystem.getInstance().findFileByPath(Path.of(basePath!!).resolve(path).toString())?.let { PsiManager.getInstance(this).findFile(it) } ?: error("no file $path")

/** Prints the indent, tab and margin values and each custom settings' stored values. */
private fun PluginHost.printCodeStyle(settings: CodeStyleSettings) {
  val indent = settings.indentOptions
  out.println("[codeStyle] indent ${indent.INDENT_SIZE}, tab ${indent.TAB_SIZE}, tabs ${indent.USE_TAB_CHARACTER}, margin ${settings.RIGHT_MARGIN}")
  for (custom in settings.customSettings) {
    val element = Element(custom.tagName).also(custom::writeExternal)
    element.attributes.forEach { out.println("[codeStyle] ${custom.tagName} ${it.name} = ${it.value}") }
    element.children.forEach { out.println("[codeStyle] ${custom.tagName} ${it.getAttributeValue("name")} = ${it.getAttributeValue("value")}") }
  }
}

internal fun PluginHost.radlerExtCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf(
  "predefinedCodeStyle" to { args ->
    val styles = extensions("com.intellij.predefinedCodeStyle", PredefinedCodeStyle::class.java)
    val style = styles.firstOrNull { it.name.equals(args[0], ignoreCase = true) } ?: error("no style ${args[0]} in ${styles.map { it.name }}")
    val settings = CodeStyle.getSettings(project)
    SettingsViewModelHost.currentInstance = SettingsViewModelHost()
    try {
      style.apply(settings)
    }
    finally {
      SettingsViewModelHost.currentInstance = null
    }
    Path.of(project.basePath!!, ".clang-format").takeIf(Files::exists)?.let { Files.readAllLines(it).forEach { line -> out.println("[file] .clang-format: $line") } }
    printCodeStyle(settings)
  },
  "clangDaemonFormatProvider" to { args ->
    val settings = CodeStyle.getSettings(project)
    for (provider in extensions("cidr.lang.clangDaemonFormatProvider", ClangDaemonFormatProvider::class.java)) {
      if (args[0] == "convert") provider.convertCodeStyleToClangFormat(project, settings).lines().forEach { out.println("[clang-format] $it") }
      else provider.syncClangFormatSettings(project, settings, args.getOrNull(1) == "widget")
    }
    if (args[0] == "sync") {
      printCodeStyle(settings)
      out.println("[codeStyle] modification count ${settings.modificationTracker.modificationCount}")
    }
  },
  "codeStyleSettingsModifier" to { args ->
    val file = project.psiFile(args[0])
    if (args.getOrNull(1) == "disable") {
      (CodeStyle.getSettings(file) as? TransientCodeStyleSettings)?.modifier?.getDisablingFunction(project)?.invoke(CodeStyle.getSettings(project))
    }
    val settings = CodeStyle.getSettings(file)
    out.println("[codeStyle] ${args[0]} from ${(settings as? TransientCodeStyleSettings)?.modifier?.name ?: "project settings"}")
    printCodeStyle(settings)
  },
  "inspectionToolProvider" to {
    val tools = extensions("com.intellij.inspectionToolProvider", InspectionToolProvider::class.java).flatMap { it.getInspectionClasses().toList() }
    out.println("[inspections] ${tools.size} tools")
    tools.forEach { out.println("[inspection] ${it.getDeclaredConstructor().newInstance().shortName}") }
  },
  "entryPoints" to { args ->
    val file = project.psiFile(args[0])
    val host = RadSymbolsHost.getInstance(project)
    out.println("[entryPoints] ${args[0]}: has entry point ${host.hasEntryPoint(file)}")
    for (offset in args.drop(1).map(String::toInt)) {
      out.println("[entryPoints] ${args[0]}:$offset in entry point ${host.isInEntryPoint(file, offset)}, entry point name ${host.isEntryPointOffset(file, offset)}")
    }
  },
  "dfaInspectionConfig" to { args ->
    val file = project.psiFile(args[0])
    for (config in extensions("cidr.lang.dfaInspectionConfig", OCDFAInspectionConfig::class.java)) {
      out.println("[dfa] header functions mode ${config.isInspectHeaderFunctionsMode(file)}, statements limit ${config.getStatementsCntLimit(file)}, enabled ${config.isClangdDFAEnabled(file)}")
    }
  },
  "aboutPopupDescriptionProvider" to {
    extensions("com.intellij.aboutPopupDescriptionProvider", AboutPopupDescriptionProvider::class.java).forEach { out.println("[about] ${it.getDescription()}") }
  },
  "feedbackDescriptionProvider" to {
    extensions("com.intellij.feedbackDescriptionProvider", FeedbackDescriptionProvider::class.java)
      .forEach { out.println("[feedback] ${runBlockingCancellable { it.getDescription(project) }}") }
  },
  "typingAssistOptionsProvider" to { args ->
    val provider = project.getService(CppTypingAssistOptionsProviderBase::class.java)
    args.forEach { out.println("[typingAssist] $it applicable ${provider.isApplicable(project.psiFile(it))}") }
  },
  "lang.syntaxHighlighterFactory" to { args ->
    for (factory in extensions("com.intellij.lang.syntaxHighlighterFactory", SyntaxHighlighterFactory::class.java)) {
      args.forEach { out.println("[highlighter] $it ${factory.getSyntaxHighlighter(project, project.psiFile(it).virtualFile)}") }
    }
  },
  "thinIdentifierHighlightingUnsuppressor" to {
    // Each unsuppressor gets a freshly built ClientAppSession. In IntelliJ, ClientAppSession is an
    // interface, so it cannot be instantiated directly like this.
    extensions("com.intellij.thinIdentifierHighlightingUnsuppressor", ThinIdentifierHighlightingUnsuppressor::class.java)
      .forEach { out.println("[identifierHighlighting] unsuppressed ${it.unsuppress(ClientAppSession())}") }
  },
  "commandProvider" to { args ->
    val create = extensions("com.jetbrains.performancePlugin.commandProvider", CommandProvider::class.java).firstNotNullOfOrNull { it.getCommands()[args[0]] }
      ?: error("no command ${args[0]}")
    runBlockingCancellable { create.create(args.joinToString(" "), 1).execute(project) }
  },
)
