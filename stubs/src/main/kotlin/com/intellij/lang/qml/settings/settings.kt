// Stand-in of the host platform: a project's QML settings, kept in the options file (`qml.lsp.enabled`, default true;
// `qml.lsp.path`; `qml.automocJson`, default true), its settings page and the topic that tells of a change.
package com.intellij.lang.qml.settings

import com.intellij.idea.PluginHost
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import com.intellij.qt.common.settings.QtSettings
import com.intellij.util.messages.Topic
import java.nio.file.Files
import java.nio.file.Path

class QmlSettings(private val project: Project) {
  private val options get() = PluginHost.current.options

  /** Whether the QML language server is used; a change is published on [QmlSettingsListener.TOPIC]. */
  var isLspEnabled: Boolean
    get() = options["qml.lsp.enabled"]?.toBoolean() ?: true
    set(value) {
      if (value == isLspEnabled) return
      options["qml.lsp.enabled"] = value.toString()
      project.messageBus.syncPublisher(QmlSettingsListener.TOPIC).onLSPEnabledChanged(value)
    }

  /** The language server that exists: the one the user set, else `bin/qmlls` of the [profile]'s Qt installation. */
  @JvmOverloads
  fun findQmlLanguageServerPath(profile: QtSettings.Profile = QtSettings.getInstance(project).getCurrentProfile()): String? =
    (options["qml.lsp.path"]?.takeIf(String::isNotEmpty) ?: profile.path.takeIf(String::isNotEmpty)?.let { Path.of(it, "bin", "qmlls").toString() })
      ?.takeIf { Files.isRegularFile(Path.of(it)) }

  fun isQmlLSEnabledAndExists(profile: QtSettings.Profile): Boolean = isLspEnabled && findQmlLanguageServerPath(profile) != null

  fun getAutomocJson(profile: QtSettings.Profile): Boolean = options["qml.automocJson"]?.toBoolean() ?: true

  companion object {
    @JvmStatic
    fun getInstance(project: Project): QmlSettings = project.getService(QmlSettings::class.java)
  }
}

interface QmlSettingsListener {
  fun onLSPEnabledChanged(activated: Boolean)

  companion object {
    @JvmField
    val TOPIC: Topic<QmlSettingsListener> = Topic(QmlSettingsListener::class.java)
  }
}

class QmlConfigurable(project: Project) : Configurable {
  override fun getDisplayName(): String = "QML"
}
