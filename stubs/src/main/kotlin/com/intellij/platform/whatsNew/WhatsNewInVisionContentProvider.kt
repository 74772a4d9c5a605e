// Stand-in of the host platform: reads the product's what's-new content from the class path of its provider.
package com.intellij.platform.whatsNew

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

private const val CONTENT_PATH = "whatsNew/vision.json"

@Serializable
class WhatsNewPage(val title: String, val description: String)

open class WhatsNewInVisionContentProvider {
  fun isAvailable(): Boolean = javaClass.classLoader.getResource(CONTENT_PATH) != null

  fun getContent(): List<WhatsNewPage> {
    val text = javaClass.classLoader.getResource(CONTENT_PATH)?.readText() ?: return emptyList()
    return Json.decodeFromString(text)
  }
}
