// Stand-in of the host platform: the layout of a run or debug session's tabs. Without a display, [print] shows each tab
// (`[debug-tab] name (id, place)`), its form, and the data its providers hand on; a tab is selected by clicking its name.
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
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import javax.swing.Icon
import javax.swing.JComponent

class RunnerLayoutUi {
  val contentManager: ContentManager = ContentManager()
  private val places = mutableMapOf<Content, PlaceInGrid>()
  private val listeners = java.util.concurrent.CopyOnWriteArrayList<ContentManagerListener>()

  fun createContent(contentId: String, component: JComponent, displayName: String, icon: Icon?, toFocus: JComponent?): Content =
    Content(component, displayName).also {
      it.putUserData(ViewImpl.ID, contentId)
      it.setIcon(icon)
    }

  fun addContent(content: Content, defaultTabId: Int, defaultPlace: PlaceInGrid, defaultIsMinimized: Boolean): Content = content.also {
    contentManager.contents += it
    places[it] = defaultPlace
    Disposer.register(contentManager, it)
    PluginHost.current.clickables[it.displayName] = { select(it) }
  }

  /** [listener] hears of the tabs' selection until it is removed or [parent] is disposed. */
  fun addListener(listener: ContentManagerListener, parent: Disposable) {
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }

  fun removeListener(listener: ContentManagerListener) {
    listeners -= listener
  }

  /** Selects [content]'s tab (the `click` command on its name): the listeners are told, then the tab is printed. */
  private fun select(content: Content) {
    listeners.forEach { it.selectionChanged(ContentManagerEvent(content, ContentManagerEvent.ContentOperation.add)) }
    PluginHost.show("debug-tab", "selected ${describe(content)}")
  }

  private fun describe(content: Content): String =
    "${content.displayName} (${ViewImpl.ID.get(content)}, ${places[content]}${content.icon?.let { ", icon $it" }.orEmpty()})"

  fun print() {
    for (content in contentManager.contents) {
      PluginHost.show("debug-tab", describe(content))
      showForm(content.component)
    }
    val sink = object : DataSink {
      override fun <T> set(key: DataKey<T>, data: T?) = PluginHost.show("debug-data", "$key: $data")
    }
    contentManager.dataProviders.forEach { it.uiDataSnapshot(sink) }
  }
}
