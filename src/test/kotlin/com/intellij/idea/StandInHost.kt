package com.intellij.idea

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files

/** Opens a fresh project folder through the stand-in host, runs [command] and returns the printed lines. */
fun runHost(vararg command: String): List<String> {
  val dir = Files.createTempDirectory("project")
  val buffer = ByteArrayOutputStream()
  val code = Main.run(arrayOf(dir.toString(), *command), PrintStream(buffer, true, Charsets.UTF_8))
  val lines = buffer.toString(Charsets.UTF_8).lines()
  check(code == 0) { lines.joinToString("\n") }
  return lines
}

/** Opens [dir] through the stand-in host (options in [config] when given), runs [command], returns the printed lines. */
fun runHostIn(dir: java.nio.file.Path, vararg command: String, config: java.nio.file.Path? = null): List<String> {
  config?.let { System.setProperty("standin.config", it.toString()) }
  try {
    val buffer = ByteArrayOutputStream()
    val code = Main.run(arrayOf(dir.toString(), *command), PrintStream(buffer, true, Charsets.UTF_8))
    val lines = buffer.toString(Charsets.UTF_8).lines()
    check(code == 0) { lines.joinToString("\n") }
    return lines
  }
  finally {
    System.clearProperty("standin.config")
  }
}
