// Stand-in of the host platform: C/C++ toolchains. They are named in the options file (`cpp.toolchains`, default
// `Default`); each is local, with the cmake that PATH finds (`cpp.toolchain.<name>.cmake` sets another). Processes run
// on this machine.
package com.jetbrains.cidr.cpp.toolchains

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.idea.PluginHost
import com.intellij.idea.showProcess
import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.jetbrains.cidr.toolchains.PathPolicy
import java.io.File
import java.nio.file.Path

class CPPToolchains private constructor() {
  class ToolSetKind(val isRemoteLike: Boolean)

  class Toolchain(val name: String) {
    val toolSetKind: ToolSetKind = ToolSetKind(false)

    companion object {
      /** Null for the default toolchain (no name, or the default's name). */
      @JvmStatic
      fun normalizeToolchainName(name: String?): String? = name?.takeIf { it.isNotBlank() && it != getInstance().toolchains.firstOrNull()?.name }
    }
  }

  val toolchains: List<Toolchain> get() = PluginHost.current.options.list("cpp.toolchains").ifEmpty { listOf("Default") }.map(::Toolchain)

  fun getToolchainByNameOrDefault(name: String?): Toolchain? = toolchains.firstOrNull { it.name == name } ?: toolchains.firstOrNull()

  companion object {
    @JvmStatic
    fun getInstance(): CPPToolchains = CPPToolchains()
  }
}

class HostMachine {
  fun getPath(path: String): Path = Path.of(path)

  fun createProcessBuilder(): ProcessBuilder = ProcessBuilder()

  class ProcessBuilder {
    fun withCapturedOutput(captured: Boolean): ProcessBuilder = this

    fun build(commandLine: GeneralCommandLine): BaseProcessHandler<*> {
      showProcess(commandLine)
      return BaseProcessHandler(commandLine.createProcess(), commandLine)
    }
  }
}

class CPPEnvironment(val toolchain: CPPToolchains.Toolchain) {
  class ToolSet {
    /** The variables the tool set adds: none for a local one. */
    fun createEnvironmentMap(policy: PathPolicy): MutableMap<String, String> = mutableMapOf()
  }

  class CMake(val executable: File)

  val hostMachine: HostMachine = HostMachine()

  val toolSet: ToolSet = ToolSet()

  val cMake: CMake?
    get() = (PluginHost.current.options["cpp.toolchain.${toolchain.name}.cmake"] ?: System.getenv("PATH").orEmpty().split(File.pathSeparator)
      .map { "$it/cmake" }.firstOrNull { File(it).canExecute() })?.let { CMake(File(it)) }

  fun toEnvPath(path: String): String = path
}

object CPPBuildUtil {
  @JvmStatic
  fun buildCommandLine(cppEnvironment: CPPEnvironment, exe: String, workDir: Path, parameters: List<String>, passSystemEnvironment: Boolean,
                       env: Map<String, String>, redirect: Boolean): GeneralCommandLine =
    GeneralCommandLine(listOf(exe) + parameters).apply {
      workDirectory = workDir.toFile()
      if (passSystemEnvironment) environment += System.getenv()
      environment += env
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
