// Stand-in of the host platform: building a project's symbol tables. There is no engine: the tables count as rebuilt
// at once each time the project's workspace loads.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.workspace.OCWorkspaceListener

class OCSymbolTablesBuildingActivity(project: Project) {
  @Volatile
  var rebuildsCount: Int = 0
    private set

  val isBuilding: Boolean = false

  init {
    project.messageBus.connect(project.coroutineScope).subscribe(OCWorkspaceListener.TOPIC, object : OCWorkspaceListener {
      override fun workspaceInitializationFinished(ok: Boolean) {
        rebuildsCount++
      }
    })
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): OCSymbolTablesBuildingActivity = project.getService(OCSymbolTablesBuildingActivity::class.java)
  }
}
