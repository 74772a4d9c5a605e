/*
 * Checks two backend-backed features. The first is the inspection tool provider's list, which
 * grows by one internal inspection when idea.is.internal is true. The second is the entry-point
 * queries for a source file. The entry-point test gives the backend a properties file through
 * standin.backend, and its loaded=true line decides whether the backend's answers are used at all.
 */
package com.intellij.clion.radler.core

import com.intellij.idea.runHost
import com.intellij.idea.runHostIn
import com.intellij.idea.withProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createDirectories
import kotlin.io.path.createTempDirectory
import kotlin.io.path.createTempFile
import kotlin.io.path.writeText

class RadCoreTest {
  @Test
  fun `the inspection provider lists the backend's inspections, the internal one only in internal mode`() {
    val lines = runHost("ext", "inspectionToolProvider")
    // 242 tools in normal mode; the internal run expects 243, the extra one being
    // CppEvaluationInternalFailure.
    assertTrue("[inspections] 242 tools" in lines)
    assertTrue("[inspection] CppDeprecatedOverridenMethod" in lines && "[inspection] CppDFATimeOver" in lines)
    assertTrue("[inspection] CppEvaluationInternalFailure" !in lines)
    val internal = withProperties("idea.is.internal" to "true") { runHost("ext", "inspectionToolProvider") }
    assertTrue("[inspections] 243 tools" in internal && "[inspection] CppEvaluationInternalFailure" in internal)
  }

  @Test
  fun `entry points come from the backend once the solution is loaded`() {
    val dir = createTempDirectory("entries")
    val main = dir.resolve("src").createDirectories().resolve("main.cpp").apply { writeText("int main() {\n  return 0;\n}\n") }
    // The keys embed the absolute path of main, so the answers apply only to this file. The entry
    // point spans offsets 0 to 26, with its name at 4.
    val answers = """
      radSymbolsModel.hasEntryPoints.$main=true
      radSymbolsModel.getEntryPoints.$main=[{"startOffset":0,"endOffset":26,"nameOffset":4}]
    """.trimIndent()
    val backend = createTempFile("backend", ".properties")
    // The file comes first, then the offsets to probe. Offset 4 is the name offset, so both
    // answers are true. Offset 10 lies inside 0..26 but is not the name. Offset 30 is past 26, so
    // both are false.
    val command = arrayOf("ext", "entryPoints", "src/main.cpp", "4", "10", "30")
    backend.writeText("loaded=true\n$answers")
    val loaded = withProperties("standin.backend" to backend.toString()) { runHostIn(dir, *command) }.filter { it.startsWith("[entryPoints]") }
    assertEquals(listOf("src/main.cpp: has entry point true", "src/main.cpp:4 in entry point true, entry point name true",
                        "src/main.cpp:10 in entry point true, entry point name false", "src/main.cpp:30 in entry point false, entry point name false"),
                 loaded.map { it.removePrefix("[entryPoints] ") })
    // The same answers without loaded=true: every query must then report false.
    backend.writeText(answers)
    val notLoaded = withProperties("standin.backend" to backend.toString()) { runHostIn(dir, *command) }
    assertTrue("[entryPoints] src/main.cpp: has entry point false" in notLoaded && "[entryPoints] src/main.cpp:4 in entry point false, entry point name false" in notLoaded)
  }
}
