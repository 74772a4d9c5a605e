/*
 * Copies IDE live templates that are in a group starting with "C/C++", or are enabled in a
 * C/C++-related context, into the backend code-editor application settings as key/value entries
 * under a live-templates path. The action first removes templates that an earlier run marked as
 * migrated, both from the XML option elements and through the settings manager's key cleanup. It
 * then converts each selected template into entries, writes them into the same state element and
 * loads that element back into the manager. Each converted template gets a Metadata
 * "MigratedFromClassic" entry, which the cleanup step looks for on the next run.
 */
package com.intellij.clion.radler.core.settings.migration.liveTemplates

import com.intellij.clion.radler.core.RadBundle
import com.intellij.clion.radler.core.settings.storage.RadBackendCodeEditorApplicationSettings
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import com.jetbrains.rd.ide.model.KeyPathComponents
import com.jetbrains.rd.ide.model.PredefinedValue
import com.jetbrains.rider.settings.RiderBackendSettingsSerializer
import org.jdom.Element

class RadMigrateLiveTemplatesAction : DumbAwareAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val applicationSettingsManager = RadBackendCodeEditorApplicationSettings.getInstance()
    val applicationSettings = applicationSettingsManager.state

    // Cleanup runs before conversion, so entries left by an earlier run, including those for
    // templates that no longer exist, are removed rather than kept beside the new ones.
    cleanMigratedTemplates(applicationSettings, applicationSettingsManager)

    val radMigratedTemplates = TemplateSettings
      .getInstance()
      .templates
      .filter { template ->
        template.groupName.startsWith("C/C++") || cppRelatedContexts.any { template
          .templateContext
          .isEnabled(it) }
      }
      .flatMap { radTemplateToNovaSettings(RadTemplate(it)) }
      .map { it.first to it.second() }
      .toMap()

    // Entries are written into the same state element, which is then loaded back into the manager.
    RiderBackendSettingsSerializer.writeSettingsToElement(radMigratedTemplates, applicationSettings)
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

private const val RAD_TEMPLATES_SETTINGS_PREFIX = "/Default/PatternsAndTemplates/LiveTemplates/Template"
/**
 * Group 1 captures the template uuid as uppercase hex after "/=". For example,
 * ".../Template/=1A2B/Shortcut" yields 1A2B.
 */
private const val PREFIX_CAPTURING_A_TEMPLATE_UUID = "${RAD_TEMPLATES_SETTINGS_PREFIX}/=([0-9A-F]+)"
private val REGEX_MATCHING_ANY_OPTIONS_ENTRY = Regex("${PREFIX_CAPTURING_A_TEMPLATE_UUID}.*")
/**
 * Matches only the marker key made by the Metadata "MigratedFromClassic" entry.
 */
private val REGEX_MATCHING_MIGRATED_TEMPLATE_METADATA = Regex("${PREFIX_CAPTURING_A_TEMPLATE_UUID}/Metadata/=MigratedFromClassic/@KeyIndexDefined")

/**
 * Returns null when the option has no name attribute or its name does not match the pattern.
 */
private fun getTemplateUuidFromOption(option: Element) =
  option.attributes.find { it.name == "name" }?.value?.let { getTemplateUuidFromRawKey(it) }

private fun getTemplateUuidFromRawKey(rawKey: String) =
  REGEX_MATCHING_ANY_OPTIONS_ENTRY.matchEntire(rawKey)?.groups?.get(1)?.value

// Drops every option of templates that carry the "migrated from classic" marker, so they can be migrated again
internal fun cleanMigratedTemplates(
  applicationSettings: Element,
  applicationSettingsManager: RadBackendCodeEditorApplicationSettings
) {
  // Only direct children whose name attribute starts with the template prefix are considered.
  val radExistingApplicationTemplates = applicationSettings.children.filter { option ->
      option.attributes.any { it.name == "name" && it.value.startsWith(RAD_TEMPLATES_SETTINGS_PREFIX) }
  }
  val alreadyMigratedTemplatesUuids = radExistingApplicationTemplates.filter { option ->
    option.attributes.any { it.name == "name" && it.value.matches(REGEX_MATCHING_MIGRATED_TEMPLATE_METADATA) }
  }.mapNotNull { getTemplateUuidFromOption(it) }.toSet()

  // The loop walks the filtered list rather than the element's children, so removeContent does not
  // alter the list being iterated.
  radExistingApplicationTemplates.forEach { option ->
    if (getTemplateUuidFromOption(option) in alreadyMigratedTemplatesUuids) {
      applicationSettings.removeContent(option)
    }
  }

  // Keys held by the manager get the same uuid test. A key whose uuid cannot be parsed yields
  // null, which is never in the set.
  applicationSettingsManager.cleanSettingsByKeys { key ->
    key.startsWith(RAD_TEMPLATES_SETTINGS_PREFIX) && getTemplateUuidFromRawKey(key) in alreadyMigratedTemplatesUuids
  }
}

/**
 * Builds a tree of entries for one template: the Template node is indexed by the template's uuid,
 * each scope by its uuid and each variable by its name. The tree is then flattened into key path
 * and value pairs rooted at the live-templates path.
 */
internal fun radTemplateToNovaSettings(
  template: RadTemplate
): List<Pair<KeyPathComponents, () -> PredefinedValue>> {
  return IndexedEntry(
    "Template", template.templateUuid,
    listOf<EntryBase>(
      Entry("Shortcut", template.shortcut),
      nullableEntry("Description", template.description),
      Entry("Text", template.string),
      Entry("Reformat", template.reformat),
      Entry("ShortenQualifiedReferences", template.shortenQualifiedReferences),
      ListEntry("Applicability", "Live"),
      ListEntry("Applicability", "Surround"),
    ) + template.scope.map {
      IndexedEntry("Scope", it.uuid, Entry("Type", it.scope))
    } + template.variables.map {
      IndexedEntry(
        "Field", it.name,
        Entry("Expression", it.expression),
        Entry("InitialRange", it.initialRange),
      )
    } + IndexedEntry("Metadata", "MigratedFromClassic")
  ).getRadSettingsEntries("/Default/PatternsAndTemplates/LiveTemplates")
}
