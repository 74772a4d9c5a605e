// Stand-in of the protocol library: calling the backend from the front end's code.
package com.jetbrains.rd.platform.util

import com.jetbrains.rd.framework.RdCall

/** The backend's answer to [request]; the stand-in's backend answers at once, so there is nothing to cancel. */
fun <Req, Res> RdCall<Req, Res>.callWithCancellation(request: Req): Res = sync(request)
