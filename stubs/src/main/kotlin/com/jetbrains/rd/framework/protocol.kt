// Stand-in of the protocol library: the protocol (its scheduler is the UI thread), calls that the backend answers
// and endpoints through which the backend notifies the front end. The backend is a stand-in: see Solution.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.projectView.Backend
import kotlinx.coroutines.withContext
import kotlinx.serialization.KSerializer
import javax.swing.SwingUtilities
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class IScheduler internal constructor() {
  /** Whether the caller runs on the protocol's thread. */
  val isActive: Boolean get() = SwingUtilities.isEventDispatchThread()
}

class IProtocol internal constructor() {
  val scheduler: IScheduler = IScheduler()

  companion object {
    val instance: IProtocol = IProtocol()
  }
}

/** A call the backend answers, with what [answer] computes. */
class RdCall<Req, Res>(private val answer: (Req) -> Res) {
  /** A call answered with what the backend holds for [name] and the request, else [empty]. */
  constructor(backend: Backend, name: String, serializer: KSerializer<Res>, empty: Res) :
    this({ request -> backend.answer(if (request == Unit) name else "$name.$request", serializer) ?: empty })

  fun sync(request: Req): Res = answer(request)

  suspend fun startSuspending(request: Req): Res = sync(request)
}

/** A notification from the backend, handed to the handler the front end set. */
class RdEndpoint<Req, Res>(val name: String, val serializer: KSerializer<Req>) {
  private var context: CoroutineContext = EmptyCoroutineContext
  private var handler: (suspend (Lifetime, Req) -> Res)? = null

  fun set(context: CoroutineContext, handler: suspend (Lifetime, Req) -> Res) {
    this.context = context
    this.handler = handler
  }

  suspend fun fire(lifetime: Lifetime, request: Req): Res? = handler?.let { withContext(context) { it(lifetime, request) } }
}
