// Stand-in of the host platform: the start class. It registers what META-INF/plugin.xml declares, opens the
// project folder, runs the commands and prints what the host would show, one line each.
package com.intellij.idea

import com.intellij.openapi.project.Project
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.newUiOnboarding.steps.RunWidgetStep
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider
import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension
import com.intellij.ui.IdeUICustomization
import org.w3c.dom.Element
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.system.exitProcess

object Main {
  @JvmStatic
  fun main(args: Array<String>) {
    exitProcess(run(args, System.out))
  }

  /** Runs the host on `<project-folder> [command args...] [-- command args...]...`; returns the exit code. */
  fun run(args: Array<String>, out: PrintStream): Int {
    if (args.isEmpty() || !Files.isDirectory(Path.of(args[0]))) {
      out.println("usage: <project-folder> [command args...] [-- command args...]...")
      return 2
    }
    return try {
      val host = PluginHost(out)
      val project = Project(Path.of(args[0]).toAbsolutePath().normalize().toString())
      out.println("[project] ${project.basePath}")
      for (command in split(args.drop(1))) host.runCommand(command)
      0
    }
    catch (e: Throwable) {
      e.printStackTrace(out)
      1
    }
  }

  private fun split(args: List<String>): List<List<String>> {
    val commands = mutableListOf(mutableListOf<String>())
    for (arg in args) if (arg == "--") commands += mutableListOf<String>() else commands.last() += arg
    return commands.filter { it.isNotEmpty() }
  }
}

/** What plugin.xml registers: application services and extensions, created on first request. */
class PluginHost(private val out: PrintStream) {
  private val appServices = mutableMapOf<String, String>()
  private val extensions = mutableMapOf<String, MutableList<String>>()
  private val instances = mutableMapOf<String, Any>()

  init {
    val descriptors = javaClass.classLoader.getResources("META-INF/plugin.xml").toList()
    for (url in descriptors) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      for (block in root.children("extensions")) {
        val ns = block.getAttribute("defaultExtensionNs")
        for (ext in block.children()) {
          when (ext.tagName) {
            "applicationService" -> appServices[ext.getAttribute("serviceInterface")] = ext.getAttribute("serviceImplementation")
            else -> extensions.getOrPut("$ns.${ext.tagName}") { mutableListOf() } +=
              ext.getAttribute("implementation").ifEmpty { ext.getAttribute("implementationClass") }
          }
        }
      }
    }
  }

  /** The registered implementation of [type], or the host's own when nothing overrides it. */
  fun <T> service(type: Class<T>): T = type.cast(create(appServices[type.name] ?: type.name))

  fun <T> extensions(name: String, type: Class<T>): List<T> = extensions[name].orEmpty().map { type.cast(create(it)) }

  private fun create(className: String): Any = instances.getOrPut(className) {
    Class.forName(className).getDeclaredConstructor().apply { isAccessible = true }.newInstance()
  }

  fun runCommand(command: List<String>) {
    val args = command.drop(1)
    when (command[0]) {
      "ext" -> (extCalls[args.firstOrNull()] ?: error("unknown extension point: ${args.firstOrNull()}"))(args.drop(1))
      else -> error("unknown command: ${command[0]}")
    }
  }

  /** What the host calls on each extension point or service, by name. */
  private val extCalls: Map<String, (List<String>) -> Unit> = mapOf(
    "IdeUICustomization" to { ids ->
      val customization = service(IdeUICustomization::class.java)
      for (id in ids) out.println("[action] $id: ${customization.getActionText(id) ?: "(own text)"}")
    },
    "ExternalProductResourceUrls" to {
      val urls = service(ExternalProductResourceUrls::class.java)
      listOf(
        "help" to urls.baseWebHelpUrl, "product page" to urls.productPageUrl, "getting started" to urls.gettingStartedPageUrl,
        "keyboard shortcuts PDF" to urls.keyboardShortcutsPdfUrl, "patch base" to urls.basePatchDownloadUrl,
        "forms name" to urls.shortProductNameUsedInForms, "video channel" to urls.youTubeChannelUrl,
        "what's new page" to urls.whatIsNewPageUrl, "tracker project" to urls.youtrackProjectId,
      ).forEach { (name, value) -> out.println("[url] $name: $value") }
    },
    "defaultToolWindowLayout" to {
      for (ext in extensions("com.intellij.defaultToolWindowLayout", DefaultToolWindowLayoutExtension::class.java)) {
        out.println("[layout] V1 ${DefaultToolWindowLayoutBuilder().also(ext::buildV1Layout)}")
        out.println("[layout] V2 ${DefaultToolWindowLayoutBuilder().also(ext::buildV2Layout)}")
      }
    },
    "WhatsNewInVisionContentProvider" to {
      val provider = service(WhatsNewInVisionContentProvider::class.java)
      out.println("[whats-new] available: ${provider.isAvailable()}")
      for (page in provider.getContent()) out.println("[whats-new] ${page.title} | ${page.description}")
    },
    "newUiOnboarding.step" to {
      for (step in extensions("com.intellij.newUiOnboarding.step", RunWidgetStep::class.java)) {
        val bytes = step.animationClassLoader.getResourceAsStream(step.animationPath)?.use { it.readBytes() }
        out.println("[onboarding] ${step.javaClass.simpleName} ${step.animationPath}: ${bytes?.let { "${it.size} bytes" } ?: "missing"}")
      }
    },
  )
}

private fun Element.children(tag: String? = null): List<Element> =
  (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }
