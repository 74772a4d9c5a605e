/*
 * Builds QmlServerDescriptor directly on a project opened in a host whose output is discarded, and
 * checks its command line for a server inside a Linux subsystem share. With a Windows build folder
 * the command runs through wsl.exe on the mapped path, so C:\work\app\cmake-build-debug becomes
 * /mnt/c/work/app/cmake-build-debug; with a build folder already in Unix form the server path and
 * folder are kept as given.
 */
package com.intellij.clion.lang.qml.lsp

import com.intellij.idea.Options
import com.intellij.idea.PluginHost
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.io.OutputStream
import java.io.PrintStream
import java.nio.file.Files

class QmlServerDescriptorTest {
  @Test
  fun `a server inside a Linux subsystem runs there on the mapped build dir, else on the paths as given`() {
    val project = PluginHost(PrintStream(OutputStream.nullOutputStream()), Options(Files.createTempDirectory("config")))
      .openProject(Files.createTempDirectory("project").toString())
    val inside = QmlServerDescriptor(project, """\\wsl$\Ubuntu\usr\bin\qmlls""", """C:\work\app\cmake-build-debug""")
    assertEquals("wsl.exe --distribution Ubuntu --exec /usr/bin/qmlls -v -b /mnt/c/work/app/cmake-build-debug", inside.createCommandLine().commandLineString)
    val unmapped = QmlServerDescriptor(project, """\\wsl.localhost\Ubuntu\usr\bin\qmlls""", "/home/app/build")
    assertEquals("""\\wsl.localhost\Ubuntu\usr\bin\qmlls -v -b /home/app/build""", unmapped.createCommandLine().commandLineString)
  }
}
