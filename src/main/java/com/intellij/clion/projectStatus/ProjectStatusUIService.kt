package com.intellij.clion.projectStatus

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.project.Project

/**
 * Remembers where project status is shown: in an editor banner (the default) or in the status bar widget. The choice is
 * kept with the project's properties, so it lasts across restarts.
 */
@Service(Service.Level.PROJECT)
class ProjectStatusUIService(private val project: Project) {
  enum class UIKind { Widget, NotificationBanner }

  var uiKind: UIKind
    get() = PropertiesComponent.getInstance(project).getValue(UI_KIND_KEY)
              ?.let { value -> UIKind.entries.firstOrNull { it.name == value } } ?: UIKind.NotificationBanner
    set(value) = PropertiesComponent.getInstance(project).setValue(UI_KIND_KEY, value.name, UIKind.NotificationBanner.name)

  companion object {
    private const val UI_KIND_KEY = "cidr.project.status.ui.kind"

    fun getInstance(project: Project): ProjectStatusUIService = project.service()

    suspend fun getInstanceAsync(project: Project): ProjectStatusUIService = project.serviceAsync()
  }
}
