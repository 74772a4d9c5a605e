// The STM32CubeMX project's CMake side: updateProject converts the Eclipse project that STM32CubeMX generates (.cproject)
// into a CMakeLists.txt, from the C compiler's include paths and defined symbols and the source folders of its first
// build configuration.
package com.intellij.clion.embedded.stm32cubemx

import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import org.w3c.dom.Element
import org.w3c.dom.NodeList
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory

object ConvertProjectAction {
  private val LOG = Logger.getInstance(ConvertProjectAction::class.java)

  /** The folder of the project's .ioc file: the project folder. */
  @JvmStatic
  fun getProjectDir(project: Project): VirtualFile? = project.guessProjectDir()

  /** Writes the project's CMakeLists.txt from the STM32CubeMX project; [automatic] when no user asked for it. */
  @JvmStatic
  fun updateProject(project: Project, automatic: Boolean) {
    val dir = getProjectDir(project) ?: return
    val mcu = project.service<CubeMXManager>().targetMCU ?: return
    val name = dir.name
    val cproject = dir.toNioPath().resolve(".cproject")
    val configuration = try {
      DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(cproject.toFile()).getElementsByTagName("configuration").elements().firstOrNull()
    }
    catch (e: Exception) {
      LOG.warn("cannot read $cproject: ${e.message}")
      return
    }
    // The C compiler's options; an include path is relative to the configuration's build folder, one below the project.
    val compiler = configuration?.getElementsByTagName("tool")?.elements()?.firstOrNull { it.getAttribute("superClass").endsWith(".c.compiler") }
    val options = compiler?.getElementsByTagName("option")?.elements().orEmpty()
    fun values(valueType: String) = options.filter { it.getAttribute("valueType") == valueType }
      .flatMap { it.getElementsByTagName("listOptionValue").elements() }.map { it.getAttribute("value") }
    val includes = values("includePath").map { it.removePrefix("../") }
    val sources = configuration?.getElementsByTagName("entry")?.elements().orEmpty().filter { it.getAttribute("kind") == "sourcePath" }
      .map { it.getAttribute("name") }
    val cmakeLists = dir.toNioPath().resolve("CMakeLists.txt")
    Files.writeString(cmakeLists, """
      |# Converted from $name.ioc and .cproject (MCU $mcu)
      |cmake_minimum_required(VERSION 3.22)
      |project($name C ASM)
      |set(CMAKE_C_STANDARD 11)
      |include_directories(${includes.joinToString(" ")})
      |add_compile_definitions(${values("definedSymbols").joinToString(" ")})
      |file(GLOB_RECURSE SOURCES ${sources.joinToString(" ") { "\"$it/*.c\" \"$it/*.s\"" }})
      |add_executable($name.elf ${'$'}{SOURCES})
      |""".trimMargin())
    LOG.info("wrote $cmakeLists for MCU $mcu")
    EmbeddedUsagesCollector.triggerStm32CubeMXParse(project, mcu, automatic)
  }

  private fun NodeList.elements(): List<Element> = (0 until length).map { item(it) as Element }
}
