// Stand-in of the host platform: loggers. Info, warnings and errors are printed as `[log]` lines; debug lines only
// with -Dstandin.log=debug.
package com.intellij.openapi.diagnostic

import com.intellij.idea.PluginHost

class Logger private constructor(private val category: String) {
  val isDebugEnabled: Boolean get() = System.getProperty("standin.log") == "debug"

  fun debug(message: String?) {
    if (isDebugEnabled) print("debug", message, null)
  }

  fun debug(message: String?, t: Throwable?) {
    if (isDebugEnabled) print("debug", message, t)
  }

  fun info(message: String?): Unit = print("info", message, null)

  fun warn(message: String?): Unit = print("warn", message, null)

  fun warn(message: String?, t: Throwable?): Unit = print("warn", message, t)

  fun warn(t: Throwable): Unit = print("warn", null, t)

  fun error(message: String?): Unit = print("error", message, null)

  fun error(message: String?, t: Throwable?): Unit = print("error", message, t)

  fun error(t: Throwable): Unit = print("error", null, t)

  /** Logs an error when [value] is false; returns [value]. */
  fun assertTrue(value: Boolean, message: String?): Boolean = value.also { if (!it) error("Assertion failed: $message") }

  private fun print(level: String, message: String?, t: Throwable?) {
    val text = listOfNotNull(message, t?.let { "${it.javaClass.name}: ${it.message}" }).joinToString(": ")
    PluginHost.show("log", "$level $category: $text")
  }

  companion object {
    @JvmStatic
    fun getInstance(category: String): Logger = Logger(category)

    @JvmStatic
    fun getInstance(type: Class<*>): Logger = Logger("#" + type.name)
  }
}

inline fun Logger.debug(message: () -> String) {
  if (isDebugEnabled) debug(message())
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(javaClass)

/** The value, or null after [handler] got the failure. */
fun <T> Result<T>.getOrHandleException(handler: (Throwable) -> Unit): T? = getOrElse { handler(it); null }

/** Marks an exception that steers control (cancellation) and must not be logged or swallowed. */
interface ControlFlowException
