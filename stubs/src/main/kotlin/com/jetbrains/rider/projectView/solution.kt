// Stand-in of the language engine's backend and its solution. The backend is not rebuilt: it holds what the
// properties file named by -Dstandin.backend says (nothing by default): `loaded=true`, answers to calls as JSON under
// `<model>.<call>[.<request>]`, and notifications it sends while loading as a JSON list under `<model>.<endpoint>`;
// calls it computes are those of RadUnitTestsModel.
package com.jetbrains.rider.projectView

import com.intellij.idea.PluginHost
import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.rd.framework.RdEndpoint
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.model.RadFormatterModel
import com.jetbrains.rider.model.RadSymbolsModel
import com.jetbrains.rider.model.RadUnitTestsModel
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import java.lang.reflect.ParameterizedType
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

class Backend {
  private val data = Properties().apply { System.getProperty("standin.backend")?.let { Files.newBufferedReader(Path.of(it)).use(::load) } }
  internal val endpoints = mutableListOf<RdEndpoint<*, *>>()

  val isLoaded: Boolean get() = data.getProperty("loaded").toBoolean()

  fun holds(key: String): Boolean = data.containsKey(key)

  fun <T> answer(key: String, serializer: KSerializer<T>): T? = data.getProperty(key)?.let { Json.decodeFromString(serializer, it) }

  fun <T> endpoint(name: String, serializer: KSerializer<T>): RdEndpoint<T, Unit> = RdEndpoint<T, Unit>(name, serializer).also { endpoints += it }
}

/** The project's solution: its models, created with it; loading sends the backend's notifications, then marks it loaded. */
@Service(Service.Level.PROJECT)
class Solution(project: Project) : Disposable {
  private val backend = Backend()
  private val lifetime = LifetimeDefinition()
  val isLoaded: Property<Boolean> = Property(false)
  val models: List<Any> = listOf(RadFormatterModel(backend), RadSymbolsModel(backend), RadUnitTestsModel(project))

  init {
    for (listener in PluginHost.current.extensions("com.intellij.solutionExtListener", SolutionExtListener::class.java)) {
      val type = listener.javaClass.genericInterfaces.filterIsInstance<ParameterizedType>().first { it.rawType == SolutionExtListener::class.java }
      @Suppress("UNCHECKED_CAST")
      models.filter { (type.actualTypeArguments[0] as Class<*>).isInstance(it) }.forEach { (listener as SolutionExtListener<Any>).extensionCreated(lifetime, ClientProjectSession(project), it) }
    }
    // Created on first use; with notifications to send, loading ends once they are handled.
    if (backend.endpoints.none { backend.holds(it.name) }) isLoaded.value = backend.isLoaded
    else project.coroutineScope.launch {
      for (endpoint in backend.endpoints) send(endpoint)
      isLoaded.value = backend.isLoaded
    }
  }

  private suspend fun <T> send(endpoint: RdEndpoint<T, *>) {
    for (notification in backend.answer(endpoint.name, ListSerializer(endpoint.serializer)).orEmpty()) endpoint.fire(lifetime, notification)
  }

  inline fun <reified T> model(): T = models.filterIsInstance<T>().single()

  override fun dispose(): Unit = lifetime.terminate()
}

val Project.solution: Solution get() = getService(Solution::class.java)
