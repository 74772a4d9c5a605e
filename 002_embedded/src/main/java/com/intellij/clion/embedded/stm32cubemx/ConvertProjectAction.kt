// The STM32CubeMX project's CMake side. updateProject is a plain stand-in of the .cproject-to-CMake converter: it
// writes a CMakeLists.txt that builds the sources STM32CubeMX generated, since a full converter (the Eclipse project's
// build settings, include paths, defines and linker script) would outgrow its callers.
package com.intellij.clion.embedded.stm32cubemx

import com.intellij.clion.embedded.EmbeddedUsagesCollector
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.vfs.VirtualFile
import java.nio.file.Files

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
    val cmakeLists = dir.toNioPath().resolve("CMakeLists.txt")
    Files.writeString(cmakeLists, """
      |# Converted from $name.ioc and .cproject (MCU $mcu)
      |cmake_minimum_required(VERSION 3.22)
      |project($name C ASM)
      |set(CMAKE_C_STANDARD 11)
      |include_directories(Core/Inc)
      |file(GLOB_RECURSE SOURCES "Core/*.c" "Core/*.s" "Drivers/*.c")
      |add_executable($name.elf ${'$'}{SOURCES})
      |""".trimMargin())
    LOG.info("wrote $cmakeLists for MCU $mcu")
    EmbeddedUsagesCollector.triggerStm32CubeMXParse(project, mcu, automatic)
  }
}
