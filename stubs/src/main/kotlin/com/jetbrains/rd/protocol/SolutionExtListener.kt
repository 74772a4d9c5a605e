// Stand-in of the protocol layer: told when the solution creates a model of type T (EP com.intellij.solutionExtListener).
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.jetbrains.rd.util.lifetime.Lifetime

interface SolutionExtListener<T> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)
}
