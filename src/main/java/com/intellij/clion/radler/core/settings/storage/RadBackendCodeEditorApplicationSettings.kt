package com.intellij.clion.radler.core.settings.storage

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import org.jdom.Element

/**
 * The backend's code editor settings of the application: one option element a key, its `name` the key path.
 */
@Service(Service.Level.APP)
@State(name = "RadBackendCodeEditorApplicationSettings", storages = [Storage("radBackendCodeEditor.xml")])
class RadBackendCodeEditorApplicationSettings : PersistentStateComponent<Element> {
  private var element = Element("RadBackendCodeEditorApplicationSettings")

  override fun getState(): Element = element

  override fun loadState(state: Element) {
    element = state
  }

  /** Drops the stored options whose key matches [predicate]. */
  fun cleanSettingsByKeys(predicate: (String) -> Boolean) {
    element.children.filter { it.getAttributeValue("name")?.let(predicate) == true }.forEach(element::removeContent)
  }

  companion object {
    @JvmStatic
    fun getInstance(): RadBackendCodeEditorApplicationSettings = service()
  }
}
