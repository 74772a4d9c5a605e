/*
 * Exercises the QML language-server integration through host runs on projects under a per-test
 * temporary folder: when the server starts and on which build folder, when it does not, what
 * restarts it, when CMake generation gains a moc JSON flag, and the settings action. The lazy `qt`
 * folder is created on first use, so only tests that reference `qt` or `server` create it;
 * `project` writes either a CMake project or, with `cmake` false, a plain folder holding the same
 * QML file.
 */
package com.intellij.clion.lang.qml

import com.intellij.idea.runHost
import com.intellij.idea.runHostIn
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class QmlTest {
  @TempDir
  lateinit var temp: Path

  /** A Qt installation with its language server and QML folder. */
  private val qt: Path by lazy {
    // The server is a one-line shell script whose path the tests pass as the qml.lsp.path option,
    // and its parent as qt.path.
    temp.resolve("qt").also {
      Files.createDirectories(it.resolve("qml"))
      Files.writeString(Files.createDirectories(it.resolve("bin")).resolve("qmlls"), "#!/bin/sh\n")
    }
  }

  private val server: String get() = qt.resolve("bin/qmlls").toString()

  /**
   * The two variants use different folder names, so one test can create both without the CMake
   * file appearing in the plain folder.
   */
  private fun project(cmake: Boolean = true): Path = Files.createDirectories(temp.resolve(if (cmake) "app" else "plain")).also {
    if (cmake) Files.writeString(it.resolve("CMakeLists.txt"), "cmake_minimum_required(VERSION 3.16)\nproject(app NONE)\n")
    Files.writeString(it.resolve("main.qml"), "import QtQuick\nItem {}\n")
  }

  @Test
  fun `opening a QML file starts the server on the selected profile's generation dir, with features off, and shows its widget item`() {
    val app = project()
    Files.writeString(app.resolve("a.cpp"), "int main() { return 0; }\n")
    val lines = runHostIn(app, mapOf("qml.lsp.path" to server), "open", "main.qml", "--", "open", "a.cpp")
    // The server is started with -v and -b pointing at the project's cmake-build-debug folder, the
    // one of the selected profile.
    val start = lines.indexOf("[lsp] start QML: $server -v -b $app/cmake-build-debug")
    assertTrue(start >= 0, lines.toString())
    assertTrue(lines.any { it.startsWith("[lsp] QML features off: semantic tokens, formatting,") && it.endsWith(", code lens") }, lines.toString())
    // Exactly one widget line must appear, two lines after the start line, even though a.cpp is
    // opened too.
    assertEquals(listOf(start + 2), lines.indices.filter { lines[it].startsWith("[lsp] widget") })
    assertEquals("[lsp] widget QML: settings QmlConfigurable", lines[start + 2])
  }

  @Test
  fun `no server without a CMake project or when it is disabled`() {
    // Two cases: a folder without CMakeLists.txt, and a CMake project with qml.lsp.enabled false;
    // both must report no server and print no start line.
    for ((dir, options) in listOf(project(cmake = false) to mapOf("qml.lsp.path" to server),
                                  project() to mapOf("qml.lsp.path" to server, "qml.lsp.enabled" to "false"))) {
      val lines = runHostIn(dir, options, "open", "main.qml")
      assertTrue("[lsp] no language server for main.qml" in lines && lines.none { it.startsWith("[lsp] start") }, lines.toString())
    }
  }

  @Test
  fun `a settings change and a finished CMake load restart the server`() {
    val app = project()
    val lines = runHostIn(app, mapOf("qml.lsp.path" to server), "open", "main.qml", "--", "ext", "QmlSettings", "--", "ext", "QmlSettings", "--", "reload")
    val start = "[lsp] start QML: $server -v -b $app/cmake-build-debug"
    val restart = "[lsp] restart requested: QmlServerProvider"
    val load = "[process] cmake -DCMAKE_BUILD_TYPE=Debug -S $app -B $app/cmake-build-debug"
    // Trace: the first CMake load requests a restart and the server starts; the first QmlSettings
    // turns LSP off and its restart stops the server; the second turns it on and starts it; reload
    // runs CMake again and its finish restarts the server. The filter prefix "[lsp] st" keeps both
    // start and stop lines.
    assertEquals(listOf(load, restart, start, "[settings] QML | LSP enabled: false", restart, "[lsp] stop QML",
                        "[settings] QML | LSP enabled: true", restart, start, load, restart, "[lsp] stop QML", start),
                 lines.filter { it.startsWith("[process]") || it.startsWith("[settings]") || it.startsWith("[lsp] st") || it.startsWith("[lsp] restart") })
  }

  @Test
  fun `the generation asks moc for JSON when Qt has QML, unless the user set the option or the registry is off`() {
    val app = project()
    // Debug gets no generation options, while Release already sets CMAKE_AUTOMOC_MOC_OPTIONS
    // itself.
    val options = mapOf("qt.path" to qt.toString(), "cmake.profiles" to "Debug,Release",
                        "cmake.profile.Release.generationOptions" to "-DCMAKE_AUTOMOC_MOC_OPTIONS:STRING=-Mfoo")
    val lines = runHostIn(app, options, "reload")
    // Only Debug gains -DCMAKE_AUTOMOC_MOC_OPTIONS=--output-json; Release keeps the user's -Mfoo
    // and gets no JSON flag.
    assertTrue("[process] cmake -DCMAKE_BUILD_TYPE=Debug -DCMAKE_AUTOMOC_MOC_OPTIONS=--output-json -S $app -B $app/cmake-build-debug" in lines, lines.toString())
    assertTrue("[process] cmake -DCMAKE_BUILD_TYPE=Release -DCMAKE_AUTOMOC_MOC_OPTIONS:STRING=-Mfoo -S $app -B $app/cmake-build-release" in lines, lines.toString())
    // An empty qt.path or the registry key set to false must each leave every line without
    // --output-json; `options + off` replaces or adds that key.
    for (off in listOf(mapOf("qt.path" to ""), mapOf("registry.com.intellij.clion.lang.qml.cmake.reload.notification" to "false"))) {
      assertTrue(runHostIn(app, options + off, "reload").none { "--output-json" in it })
    }
  }

  @Test
  fun `the settings action opens the QML page`() {
    assertTrue("[settings] open QML" in runHost("action", "QmlLang.OpenSettings"))
  }
}
