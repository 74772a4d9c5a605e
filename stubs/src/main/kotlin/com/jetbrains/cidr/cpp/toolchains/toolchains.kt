// Stand-in of the host platform: C/C++ toolchains. They are named in the options file (`cpp.toolchains`); without
// names, the default one is the machine's own compilers found on PATH. Each runs its tools on this machine, with the
// cmake that PATH finds (`cpp.toolchain.<name>.cmake` sets another). A command line built for a tool is printed. The
// product's customizer and the first-start setup mark.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.wsl.WSLDistribution
import com.intellij.ide.util.PropertiesComponent
import com.intellij.idea.PluginHost
import com.intellij.idea.showProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.cidr.lang.toolchains.CidrToolEnvironment
import com.jetbrains.cidr.toolchains.PathPolicy
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

@Service
class CPPToolchains {
  /** The machine's own toolchain while gcc or g++ is on PATH; else none. */
  val defaultToolchain: Toolchain?
    get() = Toolchain("Default", CPPToolSet()).takeIf {
      System.getenv("PATH").orEmpty().split(File.pathSeparator).any { dir -> listOf("gcc", "g++").any { Files.isExecutable(Path.of(dir, it)) } }
    }

  val toolchains: List<Toolchain>
    get() = PluginHost.current.options.list("cpp.toolchains").map { Toolchain(it, CPPToolSet()) }.ifEmpty { listOfNotNull(defaultToolchain) }

  fun getToolchainByNameOrDefault(name: String?): Toolchain? = toolchains.firstOrNull { it.name == name } ?: toolchains.firstOrNull()

  class ToolSetKind(val isRemoteLike: Boolean)

  class Toolchain(val name: String, val toolSet: CPPToolSet) {
    val toolSetKind: ToolSetKind get() = ToolSetKind(toolSet.isWSL)

    companion object {
      /** Null for the default toolchain (no name, or the default's name). */
      @JvmStatic
      fun normalizeToolchainName(name: String?): String? = name?.takeIf { it.isNotBlank() && it != getInstance().toolchains.firstOrNull()?.name }
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(): CPPToolchains = service()
  }
}

/** The tools of a toolchain; this machine's own unless a subclass says otherwise. */
open class CPPToolSet {
  open val isWSL: Boolean get() = false

  enum class Kind { SYSTEM_UNIX_TOOLSET }

  /** The variables the tool set adds to a tool's environment: none for this machine's own. */
  open fun createEnvironmentMap(policy: PathPolicy): MutableMap<String, String> = mutableMapOf()
}

/** Tools inside a Linux-subsystem distribution. */
class WSL(val wslDistribution: WSLDistribution?) : CPPToolSet() {
  override val isWSL: Boolean get() = true
}

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) : CidrToolEnvironment() {
  class CMake(val executable: File)

  val toolSet: CPPToolSet get() = toolchain.toolSet

  val cMake: CMake?
    get() = (PluginHost.current.options["cpp.toolchain.${toolchain.name}.cmake"] ?: System.getenv("PATH").orEmpty().split(File.pathSeparator)
      .map { "$it/cmake" }.firstOrNull { File(it).canExecute() })?.let { CMake(File(it)) }
}

object CPPBuildUtil {
  @JvmStatic
  fun buildCommandLine(cppEnvironment: CPPEnvironment, exe: String, workDir: Path, parameters: List<String>, passSystemEnvironment: Boolean,
                       env: Map<String, String>, redirect: Boolean): GeneralCommandLine =
    GeneralCommandLine(listOf(exe) + parameters).apply {
      workDirectory = workDir.toFile()
      if (passSystemEnvironment) environment += System.getenv()
      environment += env
      showProcess(this)
    }

  @JvmStatic
  fun setAdditionalBuildEnvironment(commandLine: GeneralCommandLine) {}
}

/** The toolchain combo box of a settings page: the toolchains' names. */
class CPPToolchainsComboBoxWithRenaming : ComboBox<String>(CPPToolchains.getInstance().toolchains.map { it.name }.toTypedArray()), Disposable {
  fun getToolchainByNameOrDefault(name: String?): CPPToolchains.Toolchain? = CPPToolchains.getInstance().getToolchainByNameOrDefault(name)

  override fun dispose() {}
}

object CPPToolchainsUIUtils {
  /** Adds [comboBox] to [row], its choice bound to [property] (the default toolchain for no name). */
  @JvmStatic
  fun toolchainComboBox(row: Row, property: GraphProperty<String?>, comboBox: CPPToolchainsComboBoxWithRenaming): Cell<*> {
    comboBox.name = "toolchainName"
    comboBox.selectedItem = property.get() ?: comboBox.getItemAt(0)
    property.afterChange { name -> (name ?: comboBox.getItemAt(0)).let { if (comboBox.selectedItem != it) comboBox.selectedItem = it } }
    comboBox.addActionListener { (comboBox.selectedItem as String?).let { if (it != property.get()) property.set(it) } }
    return row.cell(comboBox)
  }
}

/** What the product allows in the toolchain settings (EP cidr.toolchainsCustomizer). */
abstract class ToolchainsCustomizer {
  open val isRemoteToolchainsEnabled: Boolean get() = false

  open fun hasBundledTools(): Boolean = false

  open fun isAvailable(kind: CPPToolSet.Kind): Boolean = true
}

/** The toolchain settings page. */
class CPPToolchainsConfigurable private constructor() {
  companion object {
    /** Marks the first-start toolchain setup as done; it is kept in the options file. */
    @JvmStatic
    fun markHadInitialConfiguration() {
      PropertiesComponent.getInstance().setValue("toolchains.had.initial.configuration", true)
      PluginHost.show("toolchains", "initial configuration marked as done")
    }
  }
}
