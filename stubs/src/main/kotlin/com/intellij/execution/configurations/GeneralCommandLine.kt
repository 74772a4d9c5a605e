// Stand-in of the host platform: a command line that starts a real process (through ProcessBuilder), and its arguments.
package com.intellij.execution.configurations

import com.intellij.execution.ExecutionException
import java.io.File
import java.io.IOException

open class GeneralCommandLine(command: List<String>) {
  constructor(vararg command: String) : this(command.toList())

  var exePath: String = command.firstOrNull().orEmpty()

  val parametersList: ParametersList = ParametersList().apply { addAll(command.drop(1)) }

  var workDirectory: File? = null

  val environment: MutableMap<String, String> = linkedMapOf()

  /** The command line as a shell reads it: arguments that hold blanks or quotes are quoted. */
  val commandLineString: String
    get() = (listOf(exePath) + parametersList.list).joinToString(" ") {
      if (it.isEmpty() || it.any { c -> c.isWhitespace() || c == '"' }) "\"" + it.replace("\"", "\\\"") + "\"" else it
    }

  fun toProcessBuilder(): ProcessBuilder =
    ProcessBuilder(listOf(exePath) + parametersList.list).directory(workDirectory).also { it.environment().putAll(environment) }

  @Throws(ExecutionException::class)
  fun createProcess(): Process = try {
    toProcessBuilder().start()
  }
  catch (e: IOException) {
    throw com.intellij.execution.process.ProcessNotCreatedException(e.message.orEmpty(), e, this)
  }

  override fun toString(): String = commandLineString
}

class ParametersList {
  private val parameters = mutableListOf<String>()

  val list: List<String> get() = parameters.toList()

  fun addAll(parameters: List<String>) {
    this.parameters += parameters
  }

  fun addAt(index: Int, parameter: String) {
    parameters.add(index, parameter)
  }

  companion object {
    /** Splits [string] at blanks outside double quotes; the quotes are dropped. */
    fun parse(string: String): Array<String> {
      val result = mutableListOf<String>()
      val current = StringBuilder()
      var quoted = false
      var inWord = false
      for (c in string) {
        when {
          c == '"' -> { quoted = !quoted; inWord = true }
          c.isWhitespace() && !quoted -> if (inWord) { result += current.toString(); current.clear(); inWord = false }
          else -> { current.append(c); inWord = true }
        }
      }
      if (inWord) result += current.toString()
      return result.toTypedArray()
    }
  }
}
