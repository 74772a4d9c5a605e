// Stand-in of the host platform: the error of starting or running a process.
package com.intellij.execution

open class ExecutionException(message: String?, cause: Throwable?) : Exception(message, cause) {
  constructor(message: String?) : this(message, null)
}
