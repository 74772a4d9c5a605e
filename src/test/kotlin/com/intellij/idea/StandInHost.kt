package com.intellij.idea

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/** Opens a fresh project folder through the stand-in host, runs [command] and returns the printed lines. */
fun runHost(vararg command: String): List<String> = runHostIn(Files.createTempDirectory("project"), *command)

/** Opens [dir] through the stand-in host, runs [command] and returns the printed lines. */
fun runHostIn(dir: Path, vararg command: String): List<String> {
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
  return withProperties("standin.config" to config.toString()) { runHostIn(dir, *command) }
}

/** Runs [action] with the system properties [values] set, then restores them. */
fun <T> withProperties(vararg values: Pair<String, String>, action: () -> T): T {
  val old = values.map { it.first to System.getProperty(it.first) }
  values.forEach { System.setProperty(it.first, it.second) }
  try {
    return action()
  }
  finally {
    old.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
  }
}
