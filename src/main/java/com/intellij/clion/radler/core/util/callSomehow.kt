package com.intellij.clion.radler.core.util

import com.intellij.openapi.progress.runBlockingCancellable
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall

/**
 * Runs [call] to its answer from any thread: on the protocol's own thread it must answer synchronously (a blocking wait
 * there would stall the answer), elsewhere the caller waits, cancellably.
 */
fun <Req, Res> callSomehow(call: RdCall<Req, Res>, request: Req, protocol: IProtocol): Res =
  if (protocol.scheduler.isActive) call.sync(request) else runBlockingCancellable { call.startSuspending(request) }

@JvmName("callSomehowExt")
fun <Req, Res> RdCall<Req, Res>.callSomehow(request: Req, protocol: IProtocol): Res = callSomehow(this, request, protocol)
