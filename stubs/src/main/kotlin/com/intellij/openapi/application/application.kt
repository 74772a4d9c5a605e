// Stand-in of the host platform: the application, its threads and read/write actions. The UI thread is the Swing
// event dispatch thread; read and write actions run inline (there is no shared model lock to take).
package com.intellij.openapi.application

import com.intellij.idea.ComponentContainer
import com.intellij.idea.PluginHost
import com.intellij.openapi.util.Computable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.Future
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext

class Application internal constructor(host: PluginHost) : ComponentContainer(host, null) {
  val isUnitTestMode: Boolean get() = false

  /** The stand-in is an IDE with its UI (printed), never a headless command-line run. */
  val isHeadlessEnvironment: Boolean get() = false

  val isInternal: Boolean get() = System.getProperty("idea.is.internal").toBoolean()

  private val pool = Executors.newCachedThreadPool { Thread(it, "pooled").apply { isDaemon = true } }

  fun invokeLater(runnable: Runnable): Unit = SwingUtilities.invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable) {
    if (SwingUtilities.isEventDispatchThread()) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }

  fun <T> runReadAction(computable: Computable<T>): T = computable.compute()

  fun <T> executeOnPooledThread(callable: java.util.concurrent.Callable<T>): Future<T> = pool.submit(callable)

  override fun dispose() {
    super.dispose()
    pool.shutdownNow()
  }
}

object ApplicationManager {
  @JvmStatic
  fun getApplication(): Application = PluginHost.current.application
}

val application: Application get() = ApplicationManager.getApplication()

class ModalityState private constructor() {
  companion object {
    private val NON_MODAL = ModalityState()

    @JvmStatic
    fun stateForComponent(component: java.awt.Component): ModalityState = NON_MODAL
  }
}

@Suppress("UnusedReceiverParameter")
val Dispatchers.EDT: CoroutineContext get() = Dispatchers.Swing

suspend fun <T> readAction(action: () -> T): T = action()

suspend fun <T> writeAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }

suspend fun <T> edtWriteAction(action: () -> T): T = withContext(Dispatchers.EDT) { action() }
