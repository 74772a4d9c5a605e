// Stand-in of the host platform: the start class. It registers what META-INF/plugin.xml declares, opens the
// project folder, runs the commands and prints what the host would show, one line each.
package com.intellij.idea

import com.intellij.ide.ApplicationInitializedListenerJavaShim
import com.intellij.execution.process.OSProcessHandler
import com.intellij.lang.qml.settings.QmlSettings
import com.intellij.openapi.actionSystem.ActionPlaces
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.platform.ide.newUiOnboarding.steps.RunWidgetStep
import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider
import com.intellij.toolWindow.DefaultToolWindowLayoutBuilder
import com.intellij.toolWindow.DefaultToolWindowLayoutExtension
import com.intellij.ui.IdeUICustomization
import training.ui.welcomeScreen.OnboardingLessonPromoter
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.wm.WelcomeScreen
import com.intellij.openapi.wm.WelcomeTabFactory
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.awt.Toolkit
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import kotlin.coroutines.EmptyCoroutineContext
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
    val config = System.getProperty("standin.config")?.let { Files.createDirectories(Path.of(it)) } ?: Files.createTempDirectory("standin-config")
    val host = PluginHost(out, Options(config))
    Thread.setDefaultUncaughtExceptionHandler { _, e -> host.exceptionHandler.handleException(EmptyCoroutineContext, e) }
    return try {
      host.extensions("com.intellij.applicationInitializedListener", ApplicationInitializedListenerJavaShim::class.java).forEach { it.componentsInitialized() }
      val project = host.openProject(Path.of(args[0]).toAbsolutePath().normalize().toString())
      out.println("[project] ${project.basePath}")
      host.startProject(project)
      for (command in split(args.drop(1))) {
        host.runCommand(project, command)
        host.settle()
      }
      synchronized(host.projects) { host.projects.toList() }.forEach(host::closeProject)
      if (host.failure == null) 0 else 1
    }
    catch (e: Throwable) {
      e.printStackTrace(out)
      1
    }
    finally {
      Disposer.dispose(host.application)
      host.options.save()
    }
  }

  private fun split(args: List<String>): List<List<String>> {
    val commands = mutableListOf(mutableListOf<String>())
    for (arg in args) if (arg == "--") commands += mutableListOf<String>() else commands.last() += arg
    return commands.filter { it.isNotEmpty() }
  }
}

/** Runs the project's startup activities and, for a CMake project, its load off the UI thread (a caller off the UI
 *  thread waits for the load), then lets their work settle. */
fun PluginHost.startProject(project: Project) {
  for (ep in listOf("com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
    for (activity in extensions(ep, ProjectActivity::class.java)) project.coroutineScope.launch { activity.execute(project) }
  }
  val workspace = CMakeWorkspace.getInstance(project)
  if (workspace.isCMakeProject) {
    val load = project.coroutineScope.launch(Dispatchers.IO) { workspace.reload() }
    if (!SwingUtilities.isEventDispatchThread()) runBlocking { load.join() }
  }
  settle()
}

/** Waits, bounded by -Dstandin.settle.ms (default 10000), until no coroutine or started process runs and the UI thread's
 *  queue is empty. */
fun PluginHost.settle() {
  if (SwingUtilities.isEventDispatchThread()) return
  val deadline = System.currentTimeMillis() + (System.getProperty("standin.settle.ms")?.toLong() ?: 10_000)
  var idle = 0
  while (idle < 2 && System.currentTimeMillis() < deadline) {
    SwingUtilities.invokeAndWait {}
    val busy = application.hasRunningWork() || OSProcessHandler.running.get() > 0 || Toolkit.getDefaultToolkit().systemEventQueue.peekEvent() != null
    idle = if (busy) 0 else idle + 1
    if (busy) Thread.sleep(20)
  }
}

/** Runs one command on the open [project]. */
fun PluginHost.runCommand(project: Project, command: List<String>) {
  val args = command.drop(1)
  when (command[0]) {
    "ext" -> (extCalls(project)[args.firstOrNull()] ?: error("unknown extension point: ${args.firstOrNull()}"))(args.drop(1))
    "survey" -> runSurvey(project, args[0], args.drop(1))
    "action" -> performAction(project, args[0], args.getOrNull(1)?.let { projectFile(project, it) })
    "open" -> openFile(project, projectFile(project, args[0]))
    "click" -> click(args.joinToString(" "))
    "type" -> typeText(args.joinToString(" "))
    "reload" -> CMakeWorkspace.getInstance(project).reload()
    "run-tests" -> runTests(project, args[0])
    "new-project" -> newProject(project, args)
    "open-path" -> openPath(project, Path.of(args[0]))
    "debug" -> debug(project, args)
    "settings" -> showSettings(project, args[0], args.drop(1))
    "notification" -> runNotificationAction(project, args.joinToString(" "))
    "write" -> writeFile(project, args[0], args.drop(1))
    else -> error("unknown command: ${command[0]}")
  }
}

/** The file at [path], relative to the project folder. */
fun projectFile(project: Project, path: String): VirtualFile =
  LocalFileSystem.getInstance().findFileByPath(Path.of(project.basePath!!).resolve(path).toString()) ?: error("no file $path")

/** What the host does when the user invokes action [id]: update, then perform it when enabled and visible. */
fun PluginHost.performAction(project: Project, id: String, file: VirtualFile?, place: String = ActionPlaces.MAIN_MENU): Unit =
  perform(action(id) ?: error("unknown action: $id"), dataContext(project, file), place, id)

/** Updates [action] in [context], then performs it when enabled and visible, on the UI thread. */
fun PluginHost.perform(action: AnAction, context: DataContext, place: String, name: String = action.templatePresentation.text.orEmpty()) {
  val scope = context.getData(CommonDataKeys.PROJECT)?.childScope() ?: application.childScope()
  val event = AnActionEvent(context, action.templatePresentation.copy(), place, scope)
  if (action.getActionUpdateThread() == ActionUpdateThread.EDT) application.invokeAndWait { action.update(event) } else action.update(event)
  if (!event.presentation.isEnabledAndVisible) {
    PluginHost.show("action", "$name: ${event.presentation.text} (${if (event.presentation.isVisible) "disabled" else "hidden"})")
    return
  }
  PluginHost.show("action", "$name: ${event.presentation.text}")
  application.invokeAndWait { action.actionPerformed(event) }
}

/** The data the host hands an action or a component: the project and, when given, the file. */
fun dataContext(project: Project, file: VirtualFile?, vararg more: Pair<DataKey<*>, Any>): DataContext = object : DataContext {
  @Suppress("UNCHECKED_CAST")
  override fun <T> getData(key: DataKey<T>): T? = when (key) {
    // Only the project, the file and the extra keys in `more` resolve here, and any other key
    // gives null. In the IDE, by contrast, an action's data context comes from the focused
    // component and its data providers.
    CommonDataKeys.PROJECT -> project
    CommonDataKeys.VIRTUAL_FILE -> file
    else -> more.firstOrNull { it.first == key }?.second
  } as T?
}

/** What the host calls on each extension point or service, by name. */
private fun PluginHost.extCalls(project: Project): Map<String, (List<String>) -> Unit> = mapOf<String, (List<String>) -> Unit>(
  "QmlSettings" to {
    val settings = QmlSettings.getInstance(project)
    out.println("[settings] QML | LSP enabled: ${!settings.isLspEnabled}")
    settings.isLspEnabled = !settings.isLspEnabled
  },
  "IdeUICustomization" to { ids ->
    val customization = application.getService(IdeUICustomization::class.java)
    for (id in ids) out.println("[action] $id: ${customization.getActionText(id) ?: "(own text)"}")
  },
  "ExternalProductResourceUrls" to {
    val urls = application.getService(ExternalProductResourceUrls::class.java)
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
    val provider = application.getService(WhatsNewInVisionContentProvider::class.java)
    out.println("[whats-new] available: ${provider.isAvailable()}")
    for (page in provider.getContent()) out.println("[whats-new] ${page.title} | ${page.description}")
  },
  "newUiOnboarding.step" to {
    for (step in extensions("com.intellij.newUiOnboarding.step", RunWidgetStep::class.java)) {
      val bytes = step.animationClassLoader.getResourceAsStream(step.animationPath)?.use { it.readBytes() }
      out.println("[onboarding] ${step.javaClass.simpleName} ${step.animationPath}: ${bytes?.let { "${it.size} bytes" } ?: "missing"}")
    }
  },
  "ift.lessonPromoter" to {
    for (promoter in extensions("training.ift.lessonPromoter", OnboardingLessonPromoter::class.java)) {
      val image = promoter.getPromoImage()
      out.println("[promoter] ${promoter.lessonId} (${promoter.languageId}): ${promoter.lessonName}, image ${image.iconWidth}x${image.iconHeight}")
    }
  },
  "welcomeTabFactory" to { args ->
    for (factory in extensions("com.intellij.welcomeTabFactory", WelcomeTabFactory::class.java).filter { it.isApplicable() }) {
      for (tab in factory.createWelcomeTabs(object : WelcomeScreen {}, project).filterNotNull()) {
        out.println("[welcome] tab ${tab.title}")
        val component = tab.buildComponent()
        showForm(component)
        if ("press" in args) SwingUtilities.invokeAndWait { pressButton(component) }
      }
    }
    out.println("[plugins] enabled: ${PluginManagerCore.getPlugins().filter { it.isEnabled }.joinToString { it.pluginId.idString }}")
  },
) + radlerExtCalls(project) + profilerExtCalls(project) + westExtCalls(project) + coreExtCalls(project) + testingExtCalls(project) +
  cidrExtCalls(project)
