/*
 * Tests the c_cpp_properties.json integration for opened folders: how one configuration becomes
 * compiler switches and sources, how problems and parse failures surface, reloads when files are
 * created, define parsing, the order of the four file locations, the project-status banner and its
 * fixes, creating the default file, and merging with a CMake configuration. Most tests build a
 * temporary folder with `folder` and a JSON body with `props`, run the host on it and match tagged
 * output lines; the reload test instead keeps one PluginHost alive and counts statistics lines
 * written to its output stream.
 */
package com.intellij.clion.openfolder

import com.intellij.clion.openfolder.json.parseDefine
import com.intellij.idea.Options
import com.intellij.idea.PluginHost
import com.intellij.idea.runHostIn
import com.intellij.idea.settle
import com.intellij.idea.startProject
import com.intellij.idea.withProperties
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFileManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.deleteExisting
import kotlin.io.path.readText
import kotlin.io.path.writeText

class OpenFolderTest {
  private val gcc = "/usr/bin/gcc"

  /** A project folder with [files] (relative path to text) and a C++ source. */
  private fun folder(vararg files: Pair<String, String>): Path = createTempDirectory("openfolder").also { dir ->
    for ((path, text) in files.toList() + ("src/main.cpp" to "int main() {}\n")) dir.resolve(path).apply { parent.createDirectories() }.writeText(text)
  }

  /**
   * Builds a single-configuration file with version 4, each field being a ready JSON member added
   * after the name, e.g. props("Rel", "\"compilerPath\": \"bin/gcc\"") gives { "configurations": [
   * { "name": "Rel", "compilerPath": "bin/gcc" } ], "version": 4 }.
   */
  private fun props(name: String, vararg fields: String) =
    """{ "configurations": [ { "name": "$name"${fields.joinToString("") { ", $it" }} } ], "version": 4 }"""

  @Test
  fun `c_cpp_properties gives one standalone configuration with its switches and sources, and statistics`() {
    // ${'$'} writes a literal dollar sign, so the JSON keeps ${workspaceFolder} for the
    // integration to expand to the folder path.
    val dir = folder(".vscode/c_cpp_properties.json" to props("Linux", """"defines": ["DEBUG", "VERSION=3"]""",
                                                               """"includePath": ["${'$'}{workspaceFolder}/include/**"]""",
                                                               """"compilerPath": "$gcc"""", """"cStandard": "c17"""", """"cppStandard": "c++20""""),
                     "include/sub/a.h" to "", "src/util.c" to "")
    val lines = runHostIn(dir, "ext", "ocWorkspace")
    // The model is named after the Linux configuration; the empty second brace and the dash show
    // that no CMake configuration is merged in, and the 2 files are main.cpp and util.c, not the
    // header.
    assertTrue("[configuration] CCppPropertiesWorkspaceModel:{Linux}+{} | Linux | - | 2 files" in lines, lines.joinToString("\n"))
    assertTrue("[compiler] C | $gcc GCC | -DDEBUG -DVERSION=3 -std=c17 -isystem $dir/include -isystem $dir/include/sub" in lines)
    assertTrue("[compiler] CPP | $gcc GCC | -DDEBUG -DVERSION=3 -std=c++20 -isystem $dir/include -isystem $dir/include/sub" in lines)
    assertTrue("[source] src/main.cpp CPP" in lines && "[source] src/util.c C" in lines)
    // single fails unless exactly one update statistic is logged.
    val update = lines.single { it.startsWith("[statistics] cidr.ccpp.properties update {") }
    assertTrue("mode=standalone" in update && "configurationCount=1" in update && "CCppPropertiesParsingSuccess=true" in update, update)
    val used = lines.single { it.startsWith("[statistics] cidr.ccpp.properties update.used.fields") }
    assertTrue("has_defines=true" in used && "has_compilerArgs=false" in used, used)
  }

  @Test
  fun `problems become notifications, a parse failure is only logged`() {
    // A relative compilerPath is reported as a notification instead of stopping the run.
    val relative = runHostIn(folder("c_cpp_properties.json" to props("Rel", """"compilerPath": "bin/gcc"""")), "ext", "ocWorkspace")
    assertTrue("[notification] C/C++ properties notifications | C/C++ properties | compilerPath must be an absolute path | " in relative)
    // The debug log level lets the parse failure message appear; the truncated JSON yields no
    // configuration and no notification, yet the update statistic is still logged with parsing
    // success false.
    val broken = withProperties("standin.log" to "debug") { runHostIn(folder(".idea/c_cpp_properties.json" to "{ \"version\": "), "ext", "ocWorkspace") }
    assertTrue("[configuration] none" in broken && broken.none { it.startsWith("[notification]") })
    assertTrue(broken.any { it.startsWith("[log] debug") && "Failed to parse c_cpp_properties.json" in it })
    assertTrue(broken.any { it.startsWith("[statistics] cidr.ccpp.properties update {") && "CCppPropertiesParsingSuccess=false" in it })
    val dir = folder(".idea/c_cpp_properties.json" to props("Lim", """"compilerPath": "$gcc"""", """"includePath": ["inc/**"]"""),
                     "inc/a/x.h" to "", "inc/b/x.h" to "")
    // The registry lowers the recursive include limit to 2, which this small tree under inc
    // already exceeds, so a notification names the pattern while the CPP compiler is still
    // configured.
    val limited = runHostIn(dir, mapOf("registry.clion.c_cpp_properties.recursive.include.path.limit" to "2"), "ext", "ocWorkspace")
    assertTrue(limited.any { it.startsWith("[notification]") && "Include path inc/** matches too many directories" in it }, limited.joinToString("\n"))
    assertTrue("[compiler] CPP | $gcc GCC | " in limited)
  }

  @Test
  fun `a file created under a recursive include path reloads the properties, one elsewhere does not`() {
    val dir = folder(".vscode/c_cpp_properties.json" to props("Linux", """"includePath": ["${'$'}{workspaceFolder}/inc/*"]"""), "inc/a.h" to "")
    val out = ByteArrayOutputStream()
    // A long-lived host lets several file creations be observed in one session; the autoflushing
    // PrintStream writes each line into `out` at once.
    val host = PluginHost(PrintStream(out, true), Options(createTempDirectory("config")))
    try {
      host.startProject(host.openProject(dir.toString()))
      // Writes the file, makes the virtual file system see it, lets the host settle, then counts
      // every update statistic written so far, so the count is cumulative.
      fun updatesAfterCreating(path: String): Int {
        dir.resolve(path).writeText("")
        VirtualFileManager.getInstance().refreshAndFindFileByNioPath(dir.resolve(path))
        host.settle()
        return out.toString(Charsets.UTF_8).lines().count { it.startsWith("[statistics] cidr.ccpp.properties update {") }
      }
      assertEquals(1, updatesAfterCreating("notes.txt"))
      assertEquals(2, updatesAfterCreating("inc/b.h"))
    }
    finally {
      // toList takes a copy before projects are closed; the application is disposed even when an
      // assertion failed.
      host.projects.toList().forEach(host::closeProject)
      Disposer.dispose(host.application)
    }
  }

  @Test
  fun `defines are KEY or KEY=VALUE, an empty value is none`() {
    // A define without = has a null value, spaces around key and value are trimmed, an empty value
    // after = is null, and an empty key makes the whole result null.
    assertEquals("FOO" to null, parseDefine("FOO")?.let { it.key to it.value })
    assertEquals("FOO" to "1 + 2", parseDefine(" FOO = 1 + 2 ")?.let { it.key to it.value })
    assertEquals("FOO" to null, parseDefine("FOO=")?.let { it.key to it.value })
    assertNull(parseDefine("=1"))
  }

  @Test
  fun `the first of the four locations wins`() {
    val dir = createTempDirectory("locations")
    // Each file holds its own location as text, so reading the found file tells which one won;
    // deleting the winner each round moves the choice to the next, and after all four none is
    // found.
    val order = listOf("c_cpp_properties.json", ".idea/c_cpp_properties.json", ".vscode/c_cpp_properties.json", ".fleet/c_cpp_properties.json")
    order.forEach { dir.resolve(it).apply { parent.createDirectories() }.writeText(it) }
    for (location in order) {
      assertEquals(location, findValidCCppProperties(dir)!!.toNioPath().readText())
      assertTrue(isValidCCppPropertiesFile(dir.resolve(location), dir))
      dir.resolve(location).deleteExisting()
    }
    assertNull(findValidCCppProperties(dir))
    // A file in a subfolder such as src is not one of the accepted locations.
    assertFalse(isValidCCppPropertiesFile(dir.resolve("src/c_cpp_properties.json"), dir))
  }

  @Test
  fun `a source outside the code model gets the banner with the edit fix, with no file the fix is to create one`() {
    // With the integration off the source stays outside the code model, which brings up the
    // banner.
    val off = mapOf("registry.clion.c_cpp_properties.integration" to "false")
    val dir = folder(".vscode/c_cpp_properties.json" to props("Linux"))
    // Commands run in turn: open the source, click the Show fixes link, then click the Edit fix
    // for the properties file, which opens it in the editor.
    val lines = runHostIn(dir, off, "open", "src/main.cpp", "--", "click", "Show", "fixes", "--", "click", "Edit", ".vscode/c_cpp_properties.json")
    assertTrue("[banner] Warning | Code insight is not configured for this file; .vscode/c_cpp_properties.json can configure it | Close, Show fixes" in lines,
               lines.joinToString("\n"))
    assertTrue("[popup] Edit .vscode/c_cpp_properties.json" in lines && "[editor] $dir/.vscode/c_cpp_properties.json" in lines)
    assertTrue("[statistics] cidr.project.status fix.invoked {fix_id=c.cpp.properties.edit}" in lines)
    // In a folder without any properties file the fix offered is to create one.
    assertTrue("[fixes] Create c_cpp_properties.json" in runHostIn(folder(), off, "ext", "projectFixesProvider", "src/main.cpp"))
  }

  @Test
  fun `closing the banner and choosing the widget hides banners from then on`() {
    // The config turns the integration off and is shared by both runs, so the choice made in the
    // first run persists into the second.
    val config = createTempDirectory("config").also { it.resolve("options.properties").writeText("registry.clion.c_cpp_properties.integration=false\n") }
    val dir = folder("c_cpp_properties.json" to props("Linux"))
    withProperties("standin.config" to config.toString()) {
      val lines = runHostIn(dir, "open", "src/main.cpp", "--", "click", "Close", "--", "click", "Show", "in", "the", "widget", "--", "open", "src/main.cpp")
      // main.cpp is opened twice, yet after Close and Show in the widget only one banner appears
      // and the status goes to a tooltip; a new run on the same config shows no banner.
      assertEquals(1, lines.count { it.startsWith("[banner]") })
      assertTrue(lines.any { it.startsWith("[tooltip] Project status |") })
      assertTrue(runHostIn(dir, "open", "src/main.cpp").none { it.startsWith("[banner]") })
    }
  }

  @Test
  fun `create and configure write the default file once and open it, as does the engine's quick fix`() {
    val dir = folder()
    // The editor line appears twice, once after create writes and opens
    // .idea/c_cpp_properties.json and once after configure opens the existing file; ocWorkspace
    // then reads it as a CLion configuration.
    val lines = runHostIn(dir, "action", "c.cpp.properties.create", "--", "action", "c.cpp.properties.configure", "--", "ext", "ocWorkspace")
    assertEquals(2, lines.count { it == "[editor] $dir/.idea/c_cpp_properties.json" })
    assertTrue("[configuration] CCppPropertiesWorkspaceModel:{CLion}+{} | CLion | - | 1 files" in lines, lines.joinToString("\n"))
    val text = dir.resolve(".idea/c_cpp_properties.json").readText()
    assertTrue(""""${'$'}{workspaceFolder}/**"""" in text && "\"c++20\"" in text && "mergeConfigurations" !in text, text)
    val fixed = folder()
    // On another folder without the file, the engine's quick fix is offered and opens the same
    // default file.
    val quickFix = runHostIn(fixed, "ext", "radQuickFix", "CONFIGURE_C_CPP_PROPERTIES")
    assertTrue("[quickfix] CONFIGURE_C_CPP_PROPERTIES: available" in quickFix && "[editor] $fixed/.idea/c_cpp_properties.json" in quickFix)
  }

  @Test
  fun `merge clones the CMake configuration, whose variant the chooser picks, a loaded workspace withdraws the quick fix`() {
    // The CMake project yields a Debug configuration, and the properties ask to merge with it
    // while adding their own MERGED define.
    val dir = folder("CMakeLists.txt" to "cmake_minimum_required(VERSION 3.10)\nproject(hello CXX)\nadd_executable(hello src/main.cpp)\n",
                     ".idea/c_cpp_properties.json" to props("Props", """"mergeConfigurations": true""", """"defines": ["MERGED"]"""))
    val lines = runHostIn(dir, "ext", "ocWorkspace", "--", "ext", "radQuickFix", "CONFIGURE_C_CPP_PROPERTIES")
    // The plain CMake Debug configuration remains, and a merged Props+Debug one puts -DMERGED
    // before the CMake -g; main.cpp resolves to the merged one.
    assertTrue("[configuration] Debug | Debug | Debug | 1 files" in lines && "[compiler] CPP | /usr/bin/g++ GCC | -g" in lines, lines.joinToString("\n"))
    assertTrue("[configuration] CCppPropertiesWorkspaceModel:{Props}+{Debug} | Debug+Props | Debug | 1 files" in lines)
    assertTrue("[compiler] CPP | /usr/bin/g++ GCC | -DMERGED -g" in lines)
    assertTrue("[resolve] src/main.cpp -> CCppPropertiesWorkspaceModel:{Props}+{Debug}" in lines)
    // With a workspace loaded from CMake the quick fix is no longer offered.
    assertTrue("[quickfix] CONFIGURE_C_CPP_PROPERTIES: not available" in lines)
    // With the integration off, the source resolves to the CMake Debug configuration alone.
    val off = runHostIn(dir, mapOf("registry.clion.c_cpp_properties.integration" to "false"), "ext", "ocWorkspace")
    assertTrue("[resolve] src/main.cpp -> Debug" in off, off.joinToString("\n"))
  }
}
