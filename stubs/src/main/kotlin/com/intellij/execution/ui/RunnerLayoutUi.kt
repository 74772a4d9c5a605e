// Stand-in of the host platform: the layout of a run or debug session's tabs. Without a display, [print] shows each tab
// (`[debug-tab] name (id, place)`), its form, and the data its providers hand on.
package com.intellij.execution.ui

import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.execution.ui.layout.impl.ViewImpl
import com.intellij.idea.PluginHost
import com.intellij.idea.showForm
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DataSink
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import com.intellij.ui.content.ContentManagerListener
import javax.swing.Icon
import javax.swing.JComponent

class RunnerLayoutUi {
  val contentManager: ContentManager = ContentManager()
  private val places = mutableMapOf<Content, PlaceInGrid>()

  fun createContent(contentId: String, component: JComponent, displayName: String, icon: Icon?, toFocus: JComponent?): Content =
    Content(component, displayName).also {
      it.putUserData(ViewImpl.ID, contentId)
      it.setIcon(icon)
    }

  fun addContent(content: Content, defaultTabId: Int, defaultPlace: PlaceInGrid, defaultIsMinimized: Boolean): Content = content.also {
    contentManager.contents += it
    places[it] = defaultPlace
    Disposer.register(contentManager, it)
  }

  fun addListener(listener: ContentManagerListener, parent: Disposable) {}

  fun removeListener(listener: ContentManagerListener) {}

  fun print() {
    for (content in contentManager.contents) {
      val icon = content.icon?.let { ", icon $it" }.orEmpty()
      PluginHost.show("debug-tab", "${content.displayName} (${ViewImpl.ID.get(content)}, ${places[content]}$icon)")
      showForm(content.component)
    }
    val sink = object : DataSink {
      override fun <T> set(key: DataKey<T>, data: T?) = PluginHost.show("debug-data", "$key: $data")
    }
    contentManager.dataProviders.forEach { it.uiDataSnapshot(sink) }
  }
}
