package com.intellij.idea

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/** Opens a fresh project folder through the stand-in host, runs [command] and returns the printed lines. */
fun runHost(vararg command: String): List<String> {
  val dir = Files.createTempDirectory("project")
  val buffer = ByteArrayOutputStream()
  val code = Main.run(arrayOf(dir.toString(), *command), PrintStream(buffer, true, Charsets.UTF_8))
  val lines = buffer.toString(Charsets.UTF_8).lines()
  check(code == 0) { lines.joinToString("\n") }
  return lines
}

/** Opens [dir] through the stand-in host with [options] preset in its options file, runs [command], returns the lines. */
fun runHostIn(dir: Path, options: Map<String, String>, vararg command: String): List<String> {
  val config = Files.createTempDirectory("config")
  Files.newBufferedWriter(config.resolve("options.properties")).use { Properties().apply { putAll(options) }.store(it, null) }
  System.setProperty("standin.config", config.toString())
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
