// Stand-in of the host platform: what plugin.xml registers (services, extension points and extensions, actions,
// listeners, registry keys, advanced settings), the options file that keeps values across runs, and the components
// (application, projects) that own services, message buses and coroutine scopes.
package com.intellij.idea

import com.intellij.ide.RecentProjectsManagerBase
import com.intellij.lang.qml.QmlFileType
import com.intellij.notification.Notification
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.Application
import com.intellij.openapi.components.ComponentManagerEx
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.util.PlatformUtils
import com.intellij.util.messages.MessageBus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.w3c.dom.Element
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import javax.xml.parsers.DocumentBuilderFactory

/** One registration from plugin.xml: `<ns.tag attributes...>`; [implementation] names the class it creates. */
class Extension(val epName: String, val attributes: Map<String, String>, val pluginId: String = "") {
  val implementation: String?
    get() = listOf("implementation", "implementationClass", "instance", "serviceImplementation", "class")
      .firstNotNullOfOrNull { attributes[it]?.ifEmpty { null } }
}

/** Values kept across runs in `<config>/options.properties` (`-Dstandin.config=<dir>`, default a fresh temp folder). */
class Options(val dir: Path) {
  private val file = dir.resolve("options.properties")
  private val values = Properties().apply { if (Files.exists(file)) Files.newBufferedReader(file).use(::load) }

  operator fun get(key: String): String? = synchronized(values) { values.getProperty(key) }

  operator fun set(key: String, value: String?): Unit = synchronized(values) {
    if (value == null) values.remove(key) else values.setProperty(key, value)
  }

  /** A comma-separated list value. */
  fun list(key: String): List<String> = get(key).orEmpty().split(',').map(String::trim).filter(String::isNotEmpty)

  fun save(): Unit = synchronized(values) { Files.newBufferedWriter(file).use { values.store(it, null) } }
}

class PluginHost(val out: PrintStream, val options: Options) {
  private val appServices = mutableMapOf<String, String>()
  private val projectServices = mutableMapOf<String, String>()
  private val extensionsByEp = mutableMapOf<String, MutableList<Extension>>()
  private val extensionInstances = mutableMapOf<Extension, Any>()
  private val actionClasses = linkedMapOf<String, String>()
  private val actionTexts = mutableMapOf<String, String>()
  private val actionInstances = mutableMapOf<String, AnAction>()
  private val groups = mutableMapOf("MainToolbar" to mutableListOf("SettingsEntryPoint"))
  private val appListeners = mutableListOf<Pair<String, String>>()
  private val projectListeners = mutableListOf<Pair<String, String>>()
  val projects: MutableList<Project> = mutableListOf()
  val notifications: MutableList<Notification> = mutableListOf()

  /** What the user can click now, by its text (links, buttons); the `click` command runs one. */
  val clickables: MutableMap<String, () -> Unit> = java.util.concurrent.ConcurrentHashMap()

  /** The ids of the plug-ins that plugin.xml files declare. */
  val pluginIds: MutableList<String> = mutableListOf()

  /** What the user types into the next dialogs: field name to value, first from `-Dstandin.input=name=value,...`. */
  val dialogInput: MutableMap<String, String> = System.getProperty("standin.input", "").split(',').filter(String::isNotEmpty)
    .associateTo(mutableMapOf()) { it.substringBefore('=') to it.substringAfter('=') }

  /** How many dialogs this run has answered. */
  private var dialogsAnswered = 0

  /** The next dialog's answer: the n-th of `-Dstandin.answer` (a comma list, default cancel), the last one repeating. */
  fun nextDialogAnswer(): String = synchronized(this) {
    val answers = System.getProperty("standin.answer", "cancel").split(',').map(String::trim)
    answers[minOf(dialogsAnswered++, answers.lastIndex)]
  }

  /** Set when a coroutine fails with an uncaught error; the run then exits non-zero. */
  @Volatile
  var failure: Throwable? = null

  val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
    failure = failure ?: e
    synchronized(out) { e.printStackTrace(out) }
  }

  /** The context of the host's coroutine scopes: the dispatcher that counts delays, and what counts running slices. */
  internal val coroutineContext: CoroutineContext = HostDispatcher() + SliceCounter() + exceptionHandler

  /** Whether a coroutine under [job] runs or waits to run (launched and not started yet, or dispatched); one suspended
   *  until something else resumes it (a flow, a channel, a deferred) is not busy. Pending delays are counted apart. */
  fun isBusy(job: Job): Boolean = synchronized(work) { (work[job] ?: 0) > 0 || job is CoroutineScope && job.isActive && job !in started && !job.isScope() } ||
    job.children.any(::isBusy)

  /** By coroutine: its slices running now plus its dispatches waiting to run. */
  private val work = java.util.WeakHashMap<Job, Int>()

  /** The coroutines that have run a slice. */
  private val started = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Job, Boolean>())

  private fun count(job: Job?, delta: Int) {
    if (job != null) synchronized(work) {
      if (delta > 0) started += job
      work.merge(job, delta, Int::plus)?.let { if (it == 0) work -= job }
    }
  }

  /** A coroutine that runs in its caller's slices (coroutineScope, a flow's scope), not dispatched itself as a
   *  withContext to another dispatcher is. */
  private fun Job.isScope(): Boolean = javaClass.name != "kotlinx.coroutines.DispatchedCoroutine" &&
    generateSequence<Class<*>>(javaClass) { it.superclass }.any { it.name == "kotlinx.coroutines.internal.ScopeCoroutine" }

  /** The delays that the host's coroutines wait on. */
  private val delays = java.util.concurrent.atomic.AtomicInteger()

  val isWaitingOnDelays: Boolean get() = delays.get() > 0

  lateinit var application: Application
    private set

  init {
    current = this
    actionClasses["SettingsEntryPoint"] = "com.intellij.ide.actions.SettingsEntryPointAction"
    // The host's own run manager, and its producer of Google Test configurations.
    projectServices["com.intellij.execution.ExecutionManager"] = "com.intellij.execution.impl.ExecutionManagerImpl"
    val producer = "com.jetbrains.cidr.execution.testing.google.CidrGoogleTestRunConfigurationProducer"
    extensionsByEp["com.intellij.runConfigurationProducer"] = mutableListOf(Extension("com.intellij.runConfigurationProducer", mapOf("implementation" to producer)))
    actionClasses["Debug"] = "com.intellij.idea.DebugAction"
    for (url in javaClass.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val pluginId = root.children("id").map { it.textContent.trim() }.also { pluginIds += it }.firstOrNull().orEmpty()
      for (block in root.children("extensions")) {
        if (block.getAttribute("frontendOnly").toBoolean() && !PlatformUtils.isJetBrainsClient()) continue
        val ns = block.getAttribute("defaultExtensionNs")
        for (ext in block.children()) {
          val record = Extension("$ns.${ext.tagName}", ext.attributeMap(), pluginId)
          when (ext.tagName) {
            "applicationService" -> appServices[record.attributes["serviceInterface"] ?: record.implementation!!] = record.implementation!!
            "projectService" -> projectServices[record.attributes["serviceInterface"] ?: record.implementation!!] = record.implementation!!
            else -> extensionsByEp.getOrPut(record.epName) { mutableListOf() } += record
          }
        }
      }
      for (block in root.children("actions")) registerActions(block)
      for (block in root.children("applicationListeners")) block.children("listener").forEach { appListeners += it.getAttribute("topic") to it.getAttribute("class") }
      for (block in root.children("projectListeners")) block.children("listener").forEach { projectListeners += it.getAttribute("topic") to it.getAttribute("class") }
    }
    // The CMake workspace's own chooser of resolve configurations, asked after those of plugin.xml.
    val chooser = "cidr.lang.resolveConfigurationChooser"
    extensionsByEp.getOrPut(chooser) { mutableListOf() } += Extension(chooser, mapOf("implementation" to "com.jetbrains.cidr.cpp.cmake.workspace.CMakeResolveConfigurationChooser"))
    application = Application(this)
  }

  private fun registerActions(block: Element) {
    for (child in block.children()) {
      when (child.tagName) {
        "action" -> {
          actionClasses[child.getAttribute("id")] = child.getAttribute("class")
          child.getAttribute("text").takeIf(String::isNotEmpty)?.let { actionTexts[child.getAttribute("id")] = it }
          child.children("add-to-group").forEach { groups.getOrPut(it.getAttribute("group-id")) { mutableListOf() } += child.getAttribute("id") }
        }
        "group" -> registerActions(child)
      }
    }
  }

  private inner class SliceCounter : ThreadContextElement<Unit>, AbstractCoroutineContextElement(SliceCounterKey) {
    override fun updateThreadContext(context: CoroutineContext): Unit = count(context[Job], 1)

    override fun restoreThreadContext(context: CoroutineContext, oldState: Unit): Unit = count(context[Job], -1)
  }

  private object SliceCounterKey : CoroutineContext.Key<SliceCounter>

  /** Runs on the default dispatcher; a dispatch counts as work until it has run, and so does a pending delay. */
  @OptIn(InternalCoroutinesApi::class)
  private inner class HostDispatcher : CoroutineDispatcher(), Delay {
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it, "standin-delays").apply { isDaemon = true } }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
      count(context[Job], 1)
      Dispatchers.Default.dispatch(context, Runnable { try { block.run() } finally { count(context[Job], -1) } })
    }

    override fun scheduleResumeAfterDelay(timeMillis: Long, continuation: CancellableContinuation<Unit>) {
      val handle = invokeOnTimeout(timeMillis, { with(continuation) { resumeUndispatched(Unit) } }, continuation.context)
      continuation.invokeOnCancellation { handle.dispose() }
    }

    override fun invokeOnTimeout(timeMillis: Long, block: Runnable, context: CoroutineContext): DisposableHandle {
      delays.incrementAndGet()
      val future = timer.schedule({ try { block.run() } finally { delays.decrementAndGet() } }, timeMillis, TimeUnit.MILLISECONDS)
      return DisposableHandle { if (future.cancel(false)) delays.decrementAndGet() }
    }
  }

  /** Opens [basePath] as a project: its services and listeners come alive on request. */
  fun openProject(basePath: String?): Project = Project(this, basePath).also {
    synchronized(projects) { projects += it }
    basePath?.let(RecentProjectsManagerBase.getInstanceEx()::projectOpened)
  }

  fun closeProject(project: Project) {
    Disposer.dispose(project)
    synchronized(projects) { projects -= project }
  }

  fun extensionRecords(epName: String): List<Extension> = extensionsByEp[epName].orEmpty()

  /** The instances of [epName]'s registered extensions, each created once. */
  fun <T> extensions(epName: String, type: Class<T>): List<T> =
    extensionRecords(epName).map { type.cast(extensionInstance(it)) }

  fun extensionInstance(record: Extension): Any = synchronized(extensionInstances) {
    extensionInstances.getOrPut(record) { create(record.implementation ?: error("${record.epName}: no implementation"), application) }
  }

  /** The file types that plugin.xml registers, then those of the host's own language support. */
  fun fileTypes(): List<Pair<Set<String>, FileType>> = extensionRecords("com.intellij.fileType").map { record ->
    val type = Class.forName(record.implementation)
    val instance = record.attributes["fieldName"]?.let { type.getField(it).get(null) } ?: extensionInstance(record)
    record.attributes["extensions"].orEmpty().split(';').toSet() to instance as FileType
  } + listOf(setOf("qml") to QmlFileType)

  fun registryDefault(key: String): String? =
    extensionRecords("com.intellij.registryKey").firstOrNull { it.attributes["key"] == key }?.attributes?.get("defaultValue")

  fun advancedSettingDefault(id: String): String? =
    extensionRecords("com.intellij.advancedSetting").firstOrNull { it.attributes["id"] == id }?.attributes?.get("default")

  fun action(id: String): AnAction? = synchronized(actionInstances) {
    actionInstances[id] ?: actionClasses[id]?.let { create(it, application) as AnAction }?.also {
      actionInstances[id] = it
      if (it.templatePresentation.text == null) it.templatePresentation.text = actionTexts[id]
    }
  }

  /** The actions of group [groupId]: the host's own, then those added to it in plugin.xml. */
  fun groupActions(groupId: String): List<AnAction> = groups[groupId].orEmpty().mapNotNull(::action)

  fun actionId(action: AnAction): String? = synchronized(actionInstances) { actionInstances.entries.firstOrNull { it.value === action }?.key }

  fun notify(notification: Notification, project: Project?) {
    synchronized(notifications) { notifications += notification }
    val actions = notification.actions.joinToString { it.templatePresentation.text.orEmpty() }
    show("notification", "${notification.groupId} | ${notification.title} | ${notification.content} | $actions")
  }

  /** The listeners plugin.xml declares for [listenerClass] on [owner]'s message bus, created by the host. */
  internal fun declaredListeners(listenerClass: Class<*>, owner: ComponentContainer): List<Any> =
    (if (owner is Project) projectListeners else appListeners).filter { it.first == listenerClass.name }.map { create(it.second, owner) }

  /** The class a service of [serviceClass] is created from: the registered implementation, else the class itself. */
  internal fun serviceImplementation(serviceClass: Class<*>, owner: ComponentContainer): String =
    (if (owner is Project) projectServices else appServices)[serviceClass.name] ?: serviceClass.name

  /** Creates [className] with the constructor arguments the host can give: the project, a coroutine scope. */
  fun create(className: String, owner: ComponentContainer): Any {
    val type = Class.forName(className)
    type.declaredFields.firstOrNull { it.name == "INSTANCE" && java.lang.reflect.Modifier.isStatic(it.modifiers) && it.type == type }
      ?.let { return it.get(null) }
    val constructor = type.declaredConstructors.sortedByDescending { it.parameterCount }.firstOrNull { c ->
      c.parameterTypes.all { it == Project::class.java && owner is Project || it == CoroutineScope::class.java || it == Application::class.java }
    } ?: error("$className: no constructor the host can call")
    constructor.isAccessible = true
    return constructor.newInstance(*constructor.parameterTypes.map {
      when (it) {
        Project::class.java -> owner
        Application::class.java -> application
        else -> owner.childScope()
      }
    }.toTypedArray())
  }

  companion object {
    @Volatile
    lateinit var current: PluginHost

    /** Prints what the host shows, one line, prefixed by its kind. */
    @JvmStatic
    fun show(kind: String, text: String) {
      val out = current.out
      synchronized(out) { out.println("[$kind] $text") }
    }
  }
}

/** Application or project: services created on first request, a message bus, a coroutine scope, user data. */
abstract class ComponentContainer(val host: PluginHost, parent: ComponentContainer?) : UserDataHolderBase(), ComponentManagerEx {
  private val job = SupervisorJob(parent?.coroutineScope?.coroutineContext?.get(Job))
  private val services = mutableMapOf<Class<*>, Any>()

  private val scope = CoroutineScope(job + host.coroutineContext)

  private val bus = MessageBus(parent?.messageBus) { host.declaredListeners(it, this) }

  @Volatile
  private var disposed = false

  override fun getCoroutineScope(): CoroutineScope = scope

  override fun getMessageBus(): MessageBus = bus

  final override fun isDisposed(): Boolean = disposed

  init {
    parent?.let { Disposer.register(it, this) }
  }

  fun childScope(): CoroutineScope = CoroutineScope(SupervisorJob(job) + host.coroutineContext)

  override fun <T> getService(serviceClass: Class<T>): T = synchronized(services) {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val instance = host.create(host.serviceImplementation(serviceClass, this), this)
    host.loadComponentState(instance)
    services[serviceClass] = instance
    if (instance is Disposable) Disposer.register(this, instance)
    serviceClass.cast(instance)
  }

  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = synchronized(services) { services[serviceClass]?.let(serviceClass::cast) }

  /** Whether work launched in this component's scope is still running or waits on a delay. */
  fun hasRunningWork(): Boolean = host.isBusy(job) || host.isWaitingOnDelays

  override fun dispose() {
    synchronized(services) { services.values.forEach(host::saveComponentState) }
    disposed = true
    scope.cancel()
    bus.dispose()
  }
}

internal fun Element.children(tag: String? = null): List<Element> =
  (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>().filter { tag == null || it.tagName == tag }

private fun Element.attributeMap(): Map<String, String> = (0 until attributes.length).associate { attributes.item(it).let { a -> a.nodeName to a.nodeValue } }
