/*
 * Opens a lone a.cpp in a temp folder that has no build files, and checks that the project-status
 * statistics event records it as configured and that no [banner] line appears.
 */
package com.intellij.clion.projectStatus

import com.intellij.idea.runHostIn
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

class ProjectStatusTest {
  @Test
  fun `a plain folder's source gets no banner and is recorded as configured`() {
    val dir = createTempDirectory("plain")
    dir.resolve("a.cpp").writeText("int main() {}\n")
    val lines = runHostIn(dir, "open", "a.cpp")
    assertTrue("[statistics] cidr.project.status project.state.updated {file_type=C++, kind=project.is.configured}" in lines, lines.joinToString("\n"))
    assertTrue(lines.none { it.startsWith("[banner]") })
  }
}
