// Stand-in of the host platform: waiting for indexes in tests (the stand-in keeps no indexes: they are always ready).
package com.intellij.testFramework

import com.intellij.openapi.project.Project

class IndexingTestUtil {
  companion object {
    suspend fun suspendUntilIndexesAreReady(project: Project) {}
  }
}
