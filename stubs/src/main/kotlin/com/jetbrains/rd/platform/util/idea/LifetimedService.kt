// Stand-in of the protocol layer: base of services whose work is bound to a lifetime.
package com.jetbrains.rd.platform.util.idea

open class LifetimedService
