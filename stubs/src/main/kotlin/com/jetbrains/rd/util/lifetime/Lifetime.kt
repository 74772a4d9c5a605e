// Stand-in of the protocol library: lifetimes, whose termination runs the actions registered on them, last first.
package com.jetbrains.rd.util.lifetime

import java.util.concurrent.CopyOnWriteArrayList

open class Lifetime {
  private val actions = CopyOnWriteArrayList<() -> Unit>()

  @Volatile
  protected var isAlive: Boolean = true

  fun onTermination(action: () -> Unit) {
    if (isAlive) actions += action else action()
  }

  protected fun terminateActions() {
    isAlive = false
    actions.reversed().forEach { it() }
    actions.clear()
  }
}

class LifetimeDefinition : Lifetime() {
  fun terminate(): Unit = terminateActions()
}
