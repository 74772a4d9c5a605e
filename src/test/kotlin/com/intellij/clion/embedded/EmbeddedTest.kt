/*
 * Drives the plugin host over CubeMX folders built in a temporary directory and asserts on the
 * lines it prints. The tests cover the .ioc status page, the status value, conversion of a
 * .cproject into CMakeLists.txt, opening an .ioc, the new-project wizard, usage statistics and the
 * live watches tab. cube creates every folder with file times set as offsets from t0, so status
 * and conversion depend only on those offsets. Most tests go through run, whose command steps are
 * separated by "--". Two tests build a PluginHost directly to read services and collector output.
 */
package com.intellij.clion.embedded

import com.intellij.clion.embedded.stm32cubemx.CubeMXManager
import com.intellij.clion.embedded.stm32cubemx.CubeMXManager.CubeStatus
import com.intellij.idea.Options
import com.intellij.idea.PluginHost
import com.intellij.idea.runHostIn
import com.intellij.idea.startProject
import com.intellij.idea.withProperties
import com.intellij.openapi.components.service
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.attribute.FileTime

/** Jobs of STM32CubeMX projects, each run from the start on CubeMX folders `<dir>/<dir>.ioc` with the timestamps set. */
class EmbeddedTest {
  /**
   * JUnit gives each test method a fresh directory, so folder names such as good or plain never
   * collide between tests.
   */
  @TempDir
  lateinit var top: Path

  /**
   * The base of all file times; only the offsets in seconds from it matter.
   */
  private val t0 = 1_700_000_000_000L

  /** A CubeMX folder [name]: its .ioc (for [toolchain], or [text]) and the [files] given, each at t0 + seconds. */
  private fun cube(name: String, toolchain: String? = "STM32CubeIDE", iocAt: Int = 0, vararg files: Pair<String, Int>,
                   text: String = "Mcu.Name=STM32F407VGTx\n" + (toolchain?.let { "ProjectManager.TargetToolchain=$it\n" } ?: "")): Path {
    val dir = Files.createDirectories(top.resolve(name))
    // The .ioc always comes first, followed by the extra files in the order given, each paired
    // with its offset in seconds.
    for ((file, at) in listOf("$name.ioc" to iocAt) + files) {
      val path = dir.resolve(file)
      Files.createDirectories(path.parent)
      // Only missing files are written: an .ioc gets text and every other file stays empty. A file
      // a test wrote earlier keeps its content, and only its time is reset.
      if (!Files.exists(path)) Files.writeString(path, if (file.endsWith(".ioc")) text else "")
      Files.setLastModifiedTime(path, FileTime.fromMillis(t0 + at * 1000L))
    }
    return dir
  }

  private fun run(dir: Path, vararg command: String, config: Path = Files.createTempDirectory("config"), answer: String = "cancel",
                  options: String = ""): List<String> {
    val file = config.resolve("options.properties")
    // The options file is written only when absent. It points stm32cubemx.location at the
    // executable under stubs/bin and appends any extra options.
    if (!Files.exists(file)) Files.writeString(file, "properties.clion.nova.promo.on.startup=true\n" +
                                               "properties.stm32cubemx.location=${Path.of("stubs/bin/STM32CubeMX").toAbsolutePath()}\n$options")
    return withProperties("standin.config" to config.toString(), "standin.answer" to answer) { runHostIn(dir, *command) }
  }

  /**
   * Keeps order and duplicates, which the assertions that count repeated rows rely on.
   */
  private fun List<String>.starting(prefix: String) = filter { it.startsWith(prefix) }

  @Test
  fun `the status page shows the MCU and the status, and follows STM32CubeMX runs and changes on disk`() {
    val dir = cube("blink")
    val lines = run(dir, "open", "blink.ioc", "--", "click", "Open with STM32CubeMX", "--", "open", "blink.ioc")
    // Splits the output at each editor header and keeps only the label lines. pages[0] is the
    // first opening, and pages[1] is the opening after the CubeMX run.
    val pages = lines.joinToString("\n").split("[editor] STM32CubeMX IOC").drop(1).map { it.lines().filter { l -> l.startsWith("[form] label") } }
    assertEquals(listOf("[form] label: MCU: STM32F407VGTx", "[form] label: The project sources were not generated yet"), pages[0])
    assertEquals(listOf("[form] label: MCU: STM32F407VGTx"), pages[1], "generated now: OK has no status line")
    assertTrue("[process] ${Path.of("stubs/bin/STM32CubeMX").toAbsolutePath()} $dir/blink.ioc" in lines, lines.toString())
    // The .cproject present after the run is what moves the status away from needing generation.
    assertTrue(Files.exists(dir.resolve(".cproject")))

    // Rewriting the .ioc on disk changes both the MCU and the status on the next open, because
    // MDK-ARM is another toolchain.
    Files.writeString(dir.resolve("blink.ioc"), "Mcu.Name=STM32L476RGTx\nProjectManager.TargetToolchain=MDK-ARM\n")
    assertEquals(listOf("[form] label: MCU: STM32L476RGTx", "[form] label: The project is generated for another toolchain; set the " +
                        "toolchain to STM32CubeIDE in STM32CubeMX"), run(dir, "open", "blink.ioc").starting("[form] label"))
    // An empty .ioc has no MCU and is reported as invalid.
    Files.writeString(dir.resolve("blink.ioc"), "")
    assertEquals(listOf("[form] label: No MCU configured", "[form] label: The file content is not valid"),
                 run(dir, "open", "blink.ioc").starting("[form] label"))
  }

  @Test
  fun `the status follows the tool chain and the timestamps, with 10 s of tolerance`() {
    // sw has its .ioc 10 s after the .cproject, which is within the tolerance, so it is OK; late
    // is 11 s after, so it is OUTDATED. fresh has no .cproject and needs generation, CMake and
    // EWARM cannot be converted, MDK-ARM or no toolchain is a wrong target, and an empty file is
    // broken.
    val cases = mapOf(
      cube("fresh") to CubeStatus.REQUIRES_GENERATION,
      cube("sw", "sw4stm32", 10, ".cproject" to 0) to CubeStatus.OK,
      cube("late", "STM32CubeIDE", 11, ".cproject" to 0) to CubeStatus.OUTDATED,
      cube("cm", "CMake") to CubeStatus.NOT_CONVERTIBLE,
      cube("iar", "EWARM V8.32") to CubeStatus.NOT_CONVERTIBLE,
      cube("keil", "MDK-ARM", 0, ".cproject" to 0) to CubeStatus.WRONG_TARGET,
      cube("none", null) to CubeStatus.WRONG_TARGET,
      cube("empty", text = "") to CubeStatus.BROKEN,
    )
    val out = ByteArrayOutputStream()
    val host = PluginHost(PrintStream(out, true), Options(Files.createTempDirectory("config")))
    try {
      // All folders are opened and started in one host before any status is read.
      val projects = cases.keys.associateWith { host.openProject(it.toString()).also(host::startProject) }
      for ((dir, status) in cases) assertEquals(status, projects.getValue(dir).service<CubeMXManager>().status, dir.toString())
      // A wrong target still reports its MCU, so the .ioc is parsed whatever the status.
      assertEquals("STM32F407VGTx", projects.getValue(top.resolve("keil")).service<CubeMXManager>().targetMCU)
    }
    finally {
      // Projects are closed and the application is disposed even when an assertion fails.
      host.projects.toList().forEach(host::closeProject)
      Disposer.dispose(host.application)
    }
  }

  /** The .cproject of [dir] at t0 + 5 s: its first configuration's tools, each `superClass` to `valueType` to values. */
  private fun cproject(dir: Path, sources: List<String>, vararg tools: Pair<String, Map<String, List<String>>>, later: String = "") {
    // Each tool becomes a tool element, each option an option element with one listOptionValue per
    // value. For example, assembler with definedSymbols [ASM_ONLY] gives one option holding
    // ASM_ONLY. later is appended after the first configuration.
    val options = tools.joinToString("") { (tool, options) ->
      "<tool superClass=\"$tool\">" + options.entries.joinToString("") { (type, values) ->
        "<option valueType=\"$type\">" + values.joinToString("") { "<listOptionValue value=\"$it\"/>" } + "</option>" } + "</tool>" }
    val entries = sources.joinToString("") { "<entry kind=\"sourcePath\" name=\"$it\"/>" }
    Files.writeString(dir.resolve(".cproject"), "<?xml version=\"1.0\"?><?fileVersion 4.0.0?><cproject><storageModule><cconfiguration>" +
                      "<configuration><folderInfo><toolChain>$options</toolChain></folderInfo><sourceEntries>$entries</sourceEntries>" +
                      "</configuration>$later</cconfiguration></storageModule></cproject>")
    // At 5 s the .cproject is newer than an .ioc at 0 and older than a CMakeLists.txt at 6 s.
    Files.setLastModifiedTime(dir.resolve(".cproject"), FileTime.fromMillis(t0 + 5000))
  }

  @Test
  fun `an opened project whose CMakeLists is missing or not newer than the cproject gets one from the converter`() {
    // This folder has no CMakeLists.txt yet, so opening it must convert.
    val dir = cube("conv", "STM32CubeIDE", 0)
    val c = "com.st.stm32cube.ide.mcu.gnu.managedbuild.tool.c.compiler"
    // Only the C compiler of the first configuration reaches CMake: the assembler's ASM_ONLY and
    // the later configuration's NDEBUG are absent from the expected lines.
    cproject(dir, listOf("Core", "Drivers"),
             "com.st.stm32cube.ide.mcu.gnu.managedbuild.tool.assembler" to mapOf("definedSymbols" to listOf("ASM_ONLY")),
             c to mapOf("definedSymbols" to listOf("USE_HAL_DRIVER", "STM32F407xx"),
                        "includePath" to listOf("../Core/Inc", "../Drivers/STM32F4xx_HAL_Driver/Inc")),
             later = "<configuration><tool superClass=\"$c\"><option valueType=\"definedSymbols\"><listOptionValue value=\"NDEBUG\"/>" +
                     "</option></tool></configuration>")
    val lines = run(dir)
    assertTrue("[statistics] cidr.embedded STM32CUBEMX_PROJECT_UPDATE {MCU_NAME=STM32F4, AUTOMATIC=true}" in lines, lines.toString())
    val cmake = Files.readAllLines(dir.resolve("CMakeLists.txt"))
    // drop(4) skips the header lines. Include paths lose their ../ prefix, for example ../Core/Inc
    // becomes Core/Inc, and each source path gives a .c and a .s glob.
    assertEquals(listOf("include_directories(Core/Inc Drivers/STM32F4xx_HAL_Driver/Inc)", "add_compile_definitions(USE_HAL_DRIVER STM32F407xx)",
                        "file(GLOB_RECURSE SOURCES \"Core/*.c\" \"Core/*.s\" \"Drivers/*.c\" \"Drivers/*.s\")", "add_executable(conv.elf \${SOURCES})"),
                 cmake.drop(4))

    val other = cube("other", "STM32CubeIDE", 0, text = "Mcu.Name=STM32L476RGTx\nProjectManager.TargetToolchain=STM32CubeIDE\n")
    cproject(other, listOf("Src"), "fr.ac6.managedbuild.tool.gnu.cross.c.compiler" to mapOf("definedSymbols" to listOf("STM32L476xx"),
                                                                                           "includePath" to listOf("../Inc")))
    run(other)
    assertEquals(listOf("include_directories(Inc)", "add_compile_definitions(STM32L476xx)", "file(GLOB_RECURSE SOURCES \"Src/*.c\" \"Src/*.s\")"),
                 Files.readAllLines(other.resolve("CMakeLists.txt")).subList(4, 7))

    // Here the CMakeLists.txt at 6 s is newer than the .cproject at 5 s, so no update is logged
    // and the empty file is left as it was.
    val kept = cube("kept", "STM32CubeIDE", 0, ".cproject" to 5, "CMakeLists.txt" to 6)
    assertTrue(run(kept).none { "PROJECT_UPDATE" in it })
    assertEquals("", Files.readString(kept.resolve("CMakeLists.txt")))
  }

  @Test
  fun `opening an ioc opens its folder as the project, its status page, and injects the ST-LINK debug server`() {
    val dir = cube("opened", "STM32CubeIDE", 0, ".cproject" to 0, "CMakeLists.txt" to 1)
    // The same .ioc is opened twice from an unrelated folder. Its folder becomes the project only
    // once, while the CubeMX open and the editor happen each time.
    val lines = run(Files.createDirectories(top.resolve("elsewhere")), "open-path", "$dir/opened.ioc", "--", "open-path", "$dir/opened.ioc")
    assertEquals(listOf("[project] $dir"), lines.starting("[project] $dir"), "opened once")
    assertEquals(2, lines.count { it == "[open] $dir/opened.ioc with STM32CubeMX" })
    assertEquals(2, lines.count { it == "[editor] $dir/opened.ioc" })
    // The ST-LINK server is added once even though the project was reached twice.
    assertEquals(listOf("[debug-target] added ST-LINK: ST-LINK_gdbserver"), lines.starting("[debug-target]"), "injected once")
  }

  @Test
  fun `the wizard refuses spaced or non-ASCII paths, missing folders and folders without CMakeLists, and opens a good one`() {
    val good = cube("good", "STM32CubeIDE", 0, ".cproject" to 0, "CMakeLists.txt" to 1)
    // A null button leaves the button step off the wizard command.
    val wizard = { dir: Path, button: String? -> listOfNotNull("new-project", "STM32CubeMX", dir.toString(), button).toTypedArray() }
    // The cases run in order: a spaced path, a non-ASCII path, a missing folder, a folder without
    // CMakeLists.txt, then the good folder with the CubeMX button and then without it.
    val lines = run(Files.createDirectories(top.resolve("home")), *wizard(Files.createDirectories(top.resolve("sp ace")), null), "--",
                    *wizard(top.resolve("héllo"), null), "--", *wizard(top.resolve("missing"), null), "--",
                    *wizard(Files.createDirectories(top.resolve("bare")), null), "--", *wizard(good, "Open with STM32CubeMX"), "--",
                    *wizard(good, null))
    // The first two errors come from the path rule; the good folder produces none.
    assertEquals(listOf("[wizard] error: The project path must hold only ASCII characters and no spaces",
                        "[wizard] error: The project path must hold only ASCII characters and no spaces",
                        "[wizard] error: The directory ${top.resolve("missing")} does not exist",
                        "[wizard] error: There is no CMakeLists.txt in ${top.resolve("bare")}"), lines.starting("[wizard] error"))
    assertTrue("[statistics] cidr.embedded STM32CUBEMX_LAUNCHED_IN_WIZARD {}" in lines, lines.toString())
    // Only lines from the project opening onward are checked, which leaves out events from the
    // failed wizard steps.
    val opened = lines.subList(lines.indexOf("[project] $good"), lines.size)
    assertEquals(listOf("[debug-target] added ST-LINK: ST-LINK_gdbserver"), opened.starting("[debug-target]"))
    assertEquals(listOf("[statistics] cidr.embedded STM32CUBEMX_NEW_WIZARD_PROJECT {MCU_NAME=STM32F4}"), opened.filter { "NEW_WIZARD" in it })
    assertEquals(listOf("[statistics] cidr.embedded STM32CUBEMX_PROJECT_OPENED {MCU_NAME=STM32F4, MULTICONTEXT=PLAIN, LEGACY=true}"),
                 opened.filter { "PROJECT_OPENED" in it }, "the load on open comes after the status update")
  }

  @Test
  fun `the wizard's Open with STM32CubeMX then Create opens the project, converts what it generated and loads it again`() {
    // gen starts with a CMakeLists.txt and no .cproject.
    val dir = cube("gen", "STM32CubeIDE", 0, "CMakeLists.txt" to 0)
    val lines = run(Files.createDirectories(top.resolve("home")), "new-project", "STM32CubeMX", dir.toString(), "Open with STM32CubeMX", "Create")
    val order = listOf("[process] ${Path.of("stubs/bin/STM32CubeMX").toAbsolutePath()} $dir/gen.ioc",
                       "[statistics] cidr.embedded STM32CUBEMX_LAUNCHED_IN_WIZARD {}", "[wizard] press Create", "[project] $dir")
    assertEquals(order, lines.filter { it in order }, lines.toString())
    assertEquals(2, lines.count { it.startsWith("[process] cmake") && "-S $dir " in it }, "the load on open, then the one after STM32CubeMX")
    // DEBUG among the definitions shows the file was converted from what the CubeMX run generated,
    // not from a .cproject written by the test.
    assertTrue("add_compile_definitions(DEBUG USE_HAL_DRIVER STM32F407xx)" in Files.readAllLines(dir.resolve("CMakeLists.txt")))
    // Two loads still log the opened event only once.
    assertEquals(1, lines.count { it.startsWith("[statistics] cidr.embedded STM32CUBEMX_PROJECT_OPENED {MCU_NAME=STM32F4") })
  }

  @Test
  fun `a CMake load of a CubeMX project logs it opened, with the MCU family, multicontext and legacy flags`() {
    val dir = cube("mc", "STM32CubeIDE", 0, ".cproject" to 0, "CMakeLists.txt" to 1)
    Files.createDirectories(dir.resolve("cmake-build-debug"))
    // The cache's ST_MULTICONTEXT entry replaces PLAIN with DUAL_CORE; the lines above it are not
    // entries.
    Files.writeString(dir.resolve("cmake-build-debug/CMakeCache.txt"), "# cache\n//doc\nST_MULTICONTEXT:STRING=DUAL_CORE\n")
    // Two reloads give a single opened line, so the event is logged once per run.
    assertEquals(listOf("[statistics] cidr.embedded STM32CUBEMX_PROJECT_OPENED {MCU_NAME=STM32F4, MULTICONTEXT=DUAL_CORE, LEGACY=true}"),
                 run(dir, "reload", "--", "reload").starting("[statistics] cidr.embedded"))

    // A CMake toolchain gives LEGACY=false, and STM32L4R5ZITx maps to the family STM32L4R.
    val plain = cube("plain", "CMake", text = "Mcu.Name=STM32L4R5ZITx\nProjectManager.TargetToolchain=CMake\n")
    Files.writeString(plain.resolve("CMakeLists.txt"), "")
    // The load's cmake run writes the cache.
    assertTrue("[statistics] cidr.embedded STM32CUBEMX_PROJECT_OPENED {MCU_NAME=STM32L4R, MULTICONTEXT=PLAIN, LEGACY=false}" in
               run(plain, "reload"))
  }

  @Test
  fun `MCU names go to the first family they start with, GDB servers by exact name, then fragment, then other`() {
    val out = ByteArrayOutputStream()
    val host = PluginHost(PrintStream(out, true), Options(Files.createTempDirectory("config")))
    try {
      val project = host.openProject(top.toString())
      // The lowercase stm32l4a6zgtx still maps to STM32L4A, so case is ignored. NRF52840 and the
      // bare STM32 match no family and give UNKNOWN.
      for (mcu in listOf("stm32l4a6zgtx", "STM32L476RGTx", "STM32WB55RGVx", "NRF52840", "STM32")) {
        EmbeddedUsagesCollector.logStm32CubeMXProjectOpened(project, mcu, null, false)
      }
      // my-gdbserver gives other rather than gdbserver, because only an exact gdbserver name
      // matches. openocd-0.12 matches by fragment.
      for (server in listOf("/usr/bin/gdbserver", "C:\\tools\\JLinkGDBServerCL.exe", "plink.exe", "/opt/st/ST-LINK_gdbserver",
                            "openocd-0.12", "my-gdbserver", "/usr/bin/pyocd")) {
        EmbeddedUsagesCollector.triggerGdbServerRun(project, server)
      }
    }
    finally {
      Disposer.dispose(host.application)
    }
    // The output is read only after disposal and parsed in order, one regex match per logged
    // event.
    val lines = out.toString().lines()
    assertEquals(listOf("STM32L4A", "STM32L4", "STM32WB5", "UNKNOWN", "UNKNOWN"),
                 lines.mapNotNull { Regex("MCU_NAME=(\\w+)").find(it)?.groupValues?.get(1) })
    assertEquals(listOf("gdbserver", "jlink", "ssh_tunnel", "stlink", "openocd", "other", "pyocd"),
                 lines.mapNotNull { Regex("SERVER_TYPE=(\\w+)").find(it)?.groupValues?.get(1) })
  }

  @Test
  fun `a debug session gets the live watches tab, its table for live-watch processes and peripherals for debug targets`() {
    val dir = cube("dbg", "STM32CubeIDE", 0, ".cproject" to 0, "CMakeLists.txt" to 1)
    // This run has no live-watch target, so only the Live Watches tab appears. Add watch leads to
    // the unsupported-server dialog.
    val plain = run(dir, "debug", "--", "click", "Set up debug servers", "--", "click", "Add watch")
    assertEquals(listOf("[debug-tab] Live Watches (liveWatches, right, icon new)"), plain.starting("[debug-tab]"))
    assertEquals("[form] empty text: [Set up debug servers]   [Documentation]", plain.starting("[form] empty text").last())
    assertTrue("[settings] open Debug Servers" in plain, plain.toString())
    assertTrue("[dialog] Debug Server Does Not Support Live Watches" in plain, "set up, then no debug target with live watches")

    val config = Files.createTempDirectory("config")
    // The seeded file supplies the two rows that the live run shows in order.
    Files.writeString(config.resolve("liveWatches.xml"), "<LiveWatches><watch expression=\"counter\"/><watch expression=\"buf[1]\"/></LiveWatches>")
    // With the live and target arguments, the Peripherals tab is added before Live Watches.
    val live = run(dir, "open-path", "$dir/dbg.ioc", "--", "debug", "live", "target", config = config)
    assertEquals(listOf("[debug-tab] Peripherals (peripherals, right, icon icons/peripheralView.svg)",
                        "[debug-tab] Live Watches (liveWatches, right, icon new)"), live.starting("[debug-tab]"))
    assertEquals(listOf("[form] row: counter", "[form] row: buf[1]"), live.starting("[form] row"))
    assertTrue("[debug-data] DEBUG_TARGET_ID: ST-LINK" in live, live.toString())
  }

  @Test
  fun `Add watch takes typed expressions into the table and the project's watches, and the tab's badge clears once selected`() {
    val dir = cube("watch", "STM32CubeIDE", 0, ".cproject" to 0, "CMakeLists.txt" to 1)
    val config = Files.createTempDirectory("config")
    // The third Add watch is typed with no text. Clicking the Live Watches tab at the end selects
    // it.
    val lines = run(dir, "debug", "live", "--", "click", "Add watch", "--", "type", "counter", "--", "click", "Add watch", "--", "type", "buf[2]",
                    "--", "click", "Add watch", "--", "type", "--", "click", "Live Watches", config = config,
                    options = "advanced.clion.debug.targets.enabled=true\n")
    // For each accepted entry the popup's row comes first, then the whole table: counter, counter,
    // then buf[2], counter, buf[2].
    assertEquals(listOf("[form] row: counter", "[form] row: counter", "[form] row: buf[2]", "[form] row: counter", "[form] row: buf[2]"),
                 lines.starting("[form] row"), "each accepted popup, the table after it; the empty text adds nothing")
    assertEquals(listOf("[debug-tab] Live Watches (liveWatches, right, icon new)", "[debug-tab] selected Live Watches (liveWatches, right)"),
                 lines.starting("[debug-tab]"))
    // Both accepted expressions are saved to the shared config's liveWatches.xml.
    assertEquals(2, Regex("<watch ").findAll(Files.readString(config.resolve("liveWatches.xml"))).count())

    // The same config is reused, so the tab comes back without the new badge and the rows are
    // loaded from the saved file.
    val next = run(dir, "debug", "live", config = config)
    assertEquals(listOf("[debug-tab] Live Watches (liveWatches, right)"), next.starting("[debug-tab]"))
    assertEquals(listOf("[form] row: counter", "[form] row: buf[2]"), next.starting("[form] row"))
  }
}
