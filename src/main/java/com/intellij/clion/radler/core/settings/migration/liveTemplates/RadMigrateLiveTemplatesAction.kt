package com.intellij.clion.radler.core.settings.migration.liveTemplates

import com.intellij.clion.radler.core.RadBundle
import com.intellij.clion.radler.core.settings.storage.RadBackendCodeEditorApplicationSettings
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rider.settings.RiderBackendSettingsSerializer

class RadMigrateLiveTemplatesAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val applicationSettingsManager = RadBackendCodeEditorApplicationSettings.getInstance()
    val applicationSettings = applicationSettingsManager.state

    // Templates migrated by an earlier run are removed first, so running the action again rewrites
    // them instead of leaving stale or duplicate entries.
    cleanMigratedTemplates(applicationSettings, applicationSettingsManager)

    val radMigratedTemplates = TemplateSettings
      .getInstance()
      .templates
      .filter { template ->
        // A template is migrated if its group name starts with "C/C++" or any C/C++ context is
        // enabled for it.
        template.groupName.startsWith("C/C++") || cppRelatedContexts.any { template
          .templateContext
          .isEnabled(it) }
      }
      .flatMap { radTemplateToNovaSettings(RadTemplate(it)) }
      .map { it.first to it.second() }
      .toMap()

    RiderBackendSettingsSerializer.writeSettingsToElement(radMigratedTemplates, applicationSettings)
    // The edited element is loaded back so the settings manager picks up both the removals and the
    // new entries.
    applicationSettingsManager.loadState(applicationSettings)

    Notifications.Bus.notify(
      Notification(
        "Nova Migrations",
        RadBundle.message("notification.content.custom.live.templates.have.been.migrated"),
        NotificationType.INFORMATION,
      ),
      getEventProject(e),
    )
  }
}
