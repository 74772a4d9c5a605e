// Stand-in of the host platform: protocol helpers.
package com.intellij.openapi.rd.util

import com.jetbrains.rd.framework.RdEndpoint
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlin.coroutines.CoroutineContext

fun <Req, Res> RdEndpoint<Req, Res>.setSuspend(context: CoroutineContext, handler: suspend (Lifetime, Req) -> Res): Unit = set(context, handler)
