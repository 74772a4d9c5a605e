/*
 * Runs West-project jobs through the host in the app folder of a temporary West workspace, which
 * workspace() rebuilds before each test, and checks the printed lines after filtering them by
 * prefix with starting. Options reach the host through an options file. run merges the given
 * options into the file of a config folder, so runs that share a config see what earlier runs left
 * there, while a fresh folder starts clean. converted supplies the options of a project already
 * switched to the West flavor. The last two tests call isSysbuild, normalize and denormalize
 * directly.
 */
package com.intellij.clion.west

import com.intellij.clion.west.ui.denormalize
import com.intellij.clion.west.ui.normalize
import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties

/** Jobs of West projects, each run from the start on a West workspace: `.west/config`, `app/`, two boards, maybe a venv. */
class WestTest {
  @TempDir
  lateinit var top: Path

  /**
   * This is a getter because top is injected only after construction.
   */
  private val app: Path get() = top.resolve("app")

  private val west = "com.intellij.clion.west.CMakeWestFlavor"

  @BeforeEach
  fun workspace() {
    write(".west/config", "[manifest]\npath = zephyr\n\n[build]\nsysbuild = false\n")
    // The backslash stops Kotlin's template, so CMake receives ${BOARD} as written.
    write("app/CMakeLists.txt", "cmake_minimum_required(VERSION 3.20)\nproject(app NONE)\nmessage(STATUS \"Board: \${BOARD}\")\n")
    write("boards/nordic/nrf52840dk/board.yml", "board:\n  name: nrf52840dk\n  revision:\n    revisions:\n      - name: \"2.0.0\"\n" +
                                                "      - name: \"3.0.0\"\n  socs:\n    - name: nrf52840\n      variants:\n        - name: ns\n")
    write("boards/st/nucleo/board.yml", "board:\n  name: nucleo_f401re\n  socs:\n    - name: stm32f401xe\n")
    write("boards/own/myboard/board.yml", "board:\n  name: myboard\n  revision:\n    revisions:\n      - name: A\n      - name: B\n")
  }

  private fun write(path: String, text: String) {
    // Parent folders are created first. createDirectories returns the parent, and the file name is
    // resolved against it.
    Files.writeString(Files.createDirectories(top.resolve(path).parent).resolve(top.resolve(path).fileName), text)
  }

  /** Options of a project converted to West earlier, with [settings] as its West settings (JSON). */
  private fun converted(settings: String = "{}") = mapOf(
    "cmake.flavor.$app" to west, "cmake.profiles" to "Debug,West", "cmake.profile.Debug.enabled" to "false",
    "cmake.profile.West.buildType" to "", "cmake.profile.West.generationDir" to "build", "properties.$app.west.settings" to settings)

  /** Runs the host on `app` with [options] in the options file of [config]. */
  private fun run(options: Map<String, String>, vararg command: String, config: Path = Files.createTempDirectory("config")): List<String> {
    val file = config.resolve("options.properties")
    // Options already in the file are kept, so a shared config builds up across runs. The promo
    // flag and then options overwrite keys of the same name.
    val kept = Properties().apply { if (Files.exists(file)) Files.newBufferedReader(file).use(::load) }
    kept.putAll(mapOf("properties.clion.nova.promo.on.startup" to "true") + options)
    Files.newBufferedWriter(file).use { kept.store(it, null) }
    // The two system properties point the host at this config folder and set logging to debug,
    // which the [log] debug assertions need. Both are restored after the run.
    return withProperties("standin.config" to config.toString(), "standin.log" to "debug") { runHostIn(app, *command) }
  }

  /**
   * Keeps the lines that start with any of the prefixes, in their original order.
   */
  private fun List<String>.starting(vararg prefixes: String) = filter { line -> prefixes.any(line::startsWith) }

  @Test
  fun `a converted project opened below the workspace offers to change the root, and the root change is rolled back`() {
    val config = Files.createTempDirectory("config")
    // This run converts the project and leaves its state in the shared config, so the next run
    // opens a project that is already converted.
    run(emptyMap(), "action", "West.ConvertProject", config = config)
    // The two notification commands press Change project root and then Roll back on the
    // notification that follows.
    val lines = run(emptyMap(), "notification", "Change project root", "--", "notification", "Roll back", config = config)
    assertTrue("[log] info #com.intellij.clion.west.WestProjectPathService: Computed West config parent: $top" in lines, lines.toString())
    assertEquals(listOf("[notification] West |  | The West workspace starts at $top. Change the project root to it? | Change project root",
                        "[cmake] project root: $top",
                        "[notification] West |  | The project root was changed to the West workspace. | Roll back",
                        "[cmake] project root: $app"), lines.starting("[notification]", "[cmake] project root"))
    // A third run with the same config shows no notification, so the offer is made only once.
    assertTrue(run(emptyMap(), config = config).none { it.startsWith("[notification]") }, "offered once a project")
  }

  @Test
  fun `converting to West generates through west into the build dir, converting back restores the CMake profiles`() {
    // Running the same action twice toggles the flavor: first to West, then back to plain CMake.
    val lines = run(emptyMap(), "action", "West.ConvertProject", "--", "action", "West.ConvertProject")
    assertEquals(listOf("[action] West.ConvertProject: Convert to West Project",
                        "[cmake] delete $app/cmake-build-debug",
                        "[cmake] flavor: CMakeWestFlavor",
                        "[cmake] reload (clearCache)",
                        "[process] west build --cmake-only --build-dir $app/build $app --",
                        "[cmake] -- Build files have been written to: $app/build",
                        "[action] West.ConvertProject: Convert to CMake Project",
                        "[cmake] delete $app/build",
                        "[cmake] flavor: CMakePlainProjectFlavor",
                        "[cmake] reload (clearCache)",
                        "[process] cmake -DCMAKE_BUILD_TYPE=Debug -S $app -B $app/cmake-build-debug"),
                 lines.dropWhile { !it.startsWith("[action]") }.map { it.substringBefore(" [PATH") }
                   .starting("[action]", "[cmake] delete", "[cmake] flavor", "[cmake] reload", "[process] west build", "[process] cmake", "[cmake] -- Build files"))
    val profiles = lines.starting("[cmake] profiles")
    // Profiles are printed several times. In West mode, Debug is disabled and West builds in
    // build. The last set printed after converting back is Debug alone.
    assertTrue("[cmake] profiles: Debug (disabled), West -> build" in profiles && profiles.last() == "[cmake] profiles: Debug", profiles.toString())
  }

  @Test
  fun `the West settings page lists the boards and shows the version, and applying moves the build dir and reloads`() {
    // Two toolchains are offered so the second settings command can switch to Other. The first
    // command sets the build dir, the board and --sysbuild in one apply.
    val lines = run(converted() + mapOf("cpp.toolchains" to "Default,Other"), "settings", "WestSettings",
                    "buildDir=out", "boardName=nucleo_f401re/stm32f401xe", "buildOptions=--sysbuild", "--", "settings", "WestSettings", "toolchainName=Other")
    assertTrue("[form] label: West version: v1.2.0" in lines, lines.toString())
    // There are seven choices: myboard once per revision, nrf52840dk per revision both with and
    // without the ns variant (2 × 2 = 4), and nucleo_f401re once with its soc. The current value
    // is blank.
    assertTrue("[form] choice Board:  of [myboard@A, myboard@B, nrf52840dk@2.0.0/nrf52840, nrf52840dk@2.0.0/nrf52840/ns, " +
               "nrf52840dk@3.0.0/nrf52840, nrf52840dk@3.0.0/nrf52840/ns, nucleo_f401re/stm32f401xe]" in lines, lines.toString())
    // Starts at the first apply. What comes before it is the form as first shown.
    val after = lines.dropWhile { it != "[settings] modified: true" }
    // With --sysbuild, the profile's generation dir becomes out/app while west still gets
    // --build-dir out. The old build dir leaves the roots and the new one is excluded.
    assertEquals(listOf("[settings] modified: true", "[roots] remove $app/build", "[roots] exclude $app/out", "[cmake] delete $app/out",
                        "[cmake] profiles: Debug (disabled), West -> out/app", "[cmake] reload (force)",
                        "[process] west build --cmake-only --board=nucleo_f401re/stm32f401xe --build-dir $app/out --sysbuild $app --",
                        "[cmake] -- Board: nucleo_f401re/stm32f401xe"),
                 after.takeWhile { !it.startsWith("[settings] West") }.map { it.substringBefore(" [PATH") }
                   .starting("[settings] modified", "[roots]", "[cmake] delete", "[cmake] profiles", "[cmake] reload", "[process] west build",
                             "[cmake] -- Board"))
    assertTrue("[log] debug #com.intellij.util.messages.MessageBus: publish WestProjectListener.westProfileUpdated" in after, after.toString())
    assertTrue(after.first { it.startsWith("[form] choice Board:") }.startsWith("[form] choice Board: nucleo_f401re/stm32f401xe of"))
    // drop(1) skips the first apply, so the search finds the second one, from the toolchain
    // change. That apply reloads with clearCache and keeps the out/app profile.
    val toolchain = after.drop(1).dropWhile { it != "[settings] modified: true" }
    assertTrue("[cmake] reload (clearCache)" in toolchain && "[cmake] profiles: Debug (disabled), West -> out/app" in toolchain, toolchain.toString())
    assertTrue(Files.isRegularFile(app.resolve("out/CMakeCache.txt")))
    // Without sysbuild, only the roots are checked, and they show the same remove and exclude
    // pair.
    val plain = run(converted(), "settings", "WestSettings", "buildDir=plain").starting("[roots]")
    assertEquals(listOf("[roots] remove $app/build", "[roots] exclude $app/plain"), plain, "a build dir moved without sysbuild")
  }

  @Test
  fun `a blank board is stored as no board`() {
    // A board made of one blank clears the stored nucleo board, so west build gets no --board
    // argument.
    val lines = run(converted("""{"boardName":"nucleo_f401re"}"""), "settings", "WestSettings", "boardName= ")
    assertTrue(lines.any { it.startsWith("[process] west build --cmake-only --build-dir $app/build $app --") }, lines.toString())
  }

  @Test
  fun `the workspace config is parsed at load and again when saved, sysbuild in it is counted, and a key without value is no change`() {
    // The write commands replace ../.west/config, relative to app, with the given lines. The first
    // turns sysbuild on, and the second leaves the sysbuild key without a value.
    val lines = run(converted(), "write", "../.west/config", "[manifest]", "path = zephyr", "[build]", "sysbuild = true",
                    "--", "write", "../.west/config", "[build]", "sysbuild")
    assertTrue("[fileType] $top/.west/config: Ini" in lines, lines.toString())
    // saved holds the lines between the two write commands. In "[statistics] clion.west
    // config.changed", split index 2 is the event name.
    val saved = lines.dropWhile { !it.startsWith("[write]") }.drop(1).takeWhile { !it.startsWith("[write]") }
    assertEquals(listOf("config.changed", "config.changed.with.sysbuild", "sysbuild.changed.in.config"),
                 saved.starting("[statistics] clion.west").map { it.split(" ")[2] }.distinct())
    assertTrue(lines.takeWhile { !it.startsWith("[write]") }.none { it.startsWith("[statistics] clion.west") }, "the first parse is not counted")
    assertTrue(lines.takeLastWhile { !it.startsWith("[write]") }.none { it.startsWith("[statistics] clion.west") }, "a key without value leaves the config")
  }

  @Test
  fun `build options go before the app, and after it from --, with the step's arguments last`() {
    // Options before -- go ahead of the app path, and the rest go after the -- that follows it.
    // The Release build type becomes a last -DCMAKE_BUILD_TYPE=Release. With no -- in the options,
    // the app still gets its own --.
    for ((options, expected) in listOf("-p always -- -DFOO=1" to "-p always $app -- -DFOO=1 -DCMAKE_BUILD_TYPE=Release",
                                       "-p always" to "-p always $app -- -DCMAKE_BUILD_TYPE=Release")) {
      val lines = run(converted("""{"buildOptions":"$options"}""") + ("cmake.profile.West.buildType" to "Release"), "reload")
      assertTrue(lines.any { it.startsWith("[process] west build --cmake-only --build-dir $app/build $expected") }, lines.toString())
    }
  }

  @Test
  fun `a venv in the workspace becomes the interpreter whose variables go to west, and the Python page tells of it`() {
    write(".venv/pyvenv.cfg", "home = /usr/bin\n")
    // The venv's python is a symbolic link to the system interpreter.
    Files.createSymbolicLink(Files.createDirectories(top.resolve(".venv/bin")).resolve("python"), Path.of("/usr/bin/python3"))
    val lines = run(converted("""{"preferToolchainCMake":false}"""), "ext", "CMakePythonConfigurableCustomizer")
    assertTrue("[python] SDK added: Python (.venv) $top/.venv/bin/python" in lines && "[python] module app: Python (.venv)" in lines, lines.toString())
    val build = lines.first { it.startsWith("[process] west build") }
    // The west process gets VIRTUAL_ENV set to the venv and a PATH that starts with its bin
    // folder.
    assertTrue("VIRTUAL_ENV=$top/.venv" in build && "PATH=$top/.venv/bin:" in build, build)
    assertTrue(lines.last { it.startsWith("[settings]") }.startsWith("[settings] CMake Python | The Python interpreter of the West workspace"))
    // A project not converted to West gets no comment, even though the venv is still present.
    assertEquals("[settings] CMake Python | (no comment)", run(emptyMap(), "ext", "CMakePythonConfigurableCustomizer").last { it.startsWith("[settings]") })
  }

  @Test
  fun `the workspace is searched no higher than the registry depth, and a project outside one is not offered the conversion`() {
    // With the depth capped at 1, the search never reaches top, which holds .west. The parent is
    // therefore null and the action is hidden.
    val lines = run(mapOf("registry.west.max.search.depth" to "1"), "action", "West.ConvertProject")
    assertTrue("[log] info #com.intellij.clion.west.WestProjectPathService: Computed West config parent: null" in lines, lines.toString())
    assertTrue(lines.any { it.startsWith("[action] West.ConvertProject:") && it.endsWith("(hidden)") }, lines.toString())
  }

  @Test
  fun `sysbuild is an explicit --sysbuild option`() {
    assertTrue(isSysbuild("-p always --sysbuild"))
    // --no-sysbuild contains the word sysbuild, yet it gives false.
    assertFalse(isSysbuild("--no-sysbuild"))
    assertFalse(isSysbuild(null))
  }

  @Test
  fun `the settings form shows a default as blank and keeps it as the default`() {
    // denormalize shows a value equal to the default as blank, and normalize turns blank or
    // whitespace back into the default. Other values pass through both unchanged, so "out" stays
    // "out".
    assertEquals("build", normalize(denormalize("build", "build"), "build"))
    assertEquals("", denormalize("build", "build"))
    assertEquals("out", normalize(denormalize("out", "build"), "build"))
    assertEquals("build", normalize("  ", "build"))
  }
}
