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
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.w3c.dom.Element
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import javax.xml.parsers.DocumentBuilderFactory

/** One registration from plugin.xml: `<ns.tag attributes...>`; [implementation] names the class it creates. */
class Extension(val epName: String, val attributes: Map<String, String>, val element: Element, val pluginId: String = "") {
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
  private val scopeJobs = java.util.Collections.newSetFromMap(java.util.WeakHashMap<Job, Boolean>())
  val notifications: MutableList<Notification> = mutableListOf()

  /** What the user can click now, by its text (links, buttons); the `click` command runs one. */
  val clickables: MutableMap<String, () -> Unit> = java.util.concurrent.ConcurrentHashMap()
  /** The ids of the plug-ins that plugin.xml files declare. */
  val pluginIds: MutableList<String> = mutableListOf()

  /** What the user types into the next dialogs: field name to value. */
  val dialogInput: MutableMap<String, String> = mutableMapOf()

  /** Set when a coroutine fails with an uncaught error; the run then exits non-zero. */
  @Volatile
  var failure: Throwable? = null

  val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
    failure = failure ?: e
    synchronized(out) { e.printStackTrace(out) }
  }

  lateinit var application: Application
    private set

  init {
    current = this
    actionClasses["SettingsEntryPoint"] = "com.intellij.ide.actions.SettingsEntryPointAction"
    // The host's own run manager, and its producer of Google Test configurations.
    projectServices["com.intellij.execution.ExecutionManager"] = "com.intellij.execution.impl.ExecutionManagerImpl"
    val producer = "com.jetbrains.cidr.execution.testing.google.CidrGoogleTestRunConfigurationProducer"
    val producerElement = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("runConfigurationProducer")
    extensionsByEp["com.intellij.runConfigurationProducer"] = mutableListOf(Extension("com.intellij.runConfigurationProducer", mapOf("implementation" to producer), producerElement))
    actionClasses["Debug"] = "com.intellij.idea.DebugAction"
    for (url in javaClass.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      val pluginId = root.children("id").map { it.textContent.trim() }.also { pluginIds += it }.firstOrNull().orEmpty()
      for (block in root.children("extensions")) {
        if (block.getAttribute("frontendOnly").toBoolean() && !PlatformUtils.isJetBrainsClient()) continue
        val ns = block.getAttribute("defaultExtensionNs")
        for (ext in block.children()) {
          val record = Extension("$ns.${ext.tagName}", ext.attributeMap(), ext, pluginId)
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

  /** A scope's own job, told apart from the coroutines launched in it. */
  fun scopeJob(job: Job): Job = job.also { synchronized(scopeJobs) { scopeJobs += it } }

  /** Whether a coroutine is still running under [job]. */
  fun isBusy(job: Job): Boolean = if (synchronized(scopeJobs) { job in scopeJobs }) job.children.any(::isBusy) else job.isActive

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
  private val job = host.scopeJob(SupervisorJob(parent?.coroutineScope?.coroutineContext?.get(Job)))
  private val services = mutableMapOf<Class<*>, Any>()

  private val scope = CoroutineScope(job + Dispatchers.Default + host.exceptionHandler)

  private val bus = MessageBus(parent?.messageBus) { host.declaredListeners(it, this) }

  @Volatile
  private var disposed = false

  override fun getCoroutineScope(): CoroutineScope = scope

  override fun getMessageBus(): MessageBus = bus

  final override fun isDisposed(): Boolean = disposed

  init {
    parent?.let { Disposer.register(it, this) }
  }

  fun childScope(): CoroutineScope = CoroutineScope(host.scopeJob(SupervisorJob(job)) + Dispatchers.Default + host.exceptionHandler)

  override fun <T> getService(serviceClass: Class<T>): T = synchronized(services) {
    services[serviceClass]?.let { return serviceClass.cast(it) }
    val instance = host.create(host.serviceImplementation(serviceClass, this), this)
    host.loadComponentState(instance)
    services[serviceClass] = instance
    if (instance is Disposable) Disposer.register(this, instance)
    serviceClass.cast(instance)
  }

  override fun <T> getServiceIfCreated(serviceClass: Class<T>): T? = synchronized(services) { services[serviceClass]?.let(serviceClass::cast) }

  /** Whether work launched in this component's scope is still running. */
  fun hasRunningWork(): Boolean = host.isBusy(job)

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
