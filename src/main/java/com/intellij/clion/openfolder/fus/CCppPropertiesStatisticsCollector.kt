/*
 * Reports c_cpp_properties usage to the IDE's feature-usage statistics as two events on every
 * apply. logApplied derives the error types from the diagnostics, the used JSON fields from the
 * parsed properties and the mode from the apply result. It then logs one event with the mode, the
 * build systems, the file count and the error flags, and a second with the used-field flags. The
 * helpers that find the build system and count the files query the extension point and the
 * filename index.
 */
package com.intellij.clion.openfolder.fus

import com.intellij.clion.openfolder.C_CPP_PROPERTIES_FILE_NAME
import com.intellij.clion.openfolder.diagnostics.ProblemSet
import com.intellij.clion.openfolder.diagnostics.Severity
import com.intellij.clion.openfolder.json.CCppProperties
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity
import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.BooleanEventField
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.cidr.fus.CidrProjectModelTypeProvider

object CCppPropertiesStatisticsCollector : CounterUsagesCollector() {
  private const val GROUP_NAME = "cidr.ccpp.properties"

  // Error types whose event log value names the success case rather than the failure
  private val invertedErrorTypes = listOf(CCppPropertiesErrorType.PARSING_FAILED, CCppPropertiesErrorType.TOOLCHAIN_CREATION_FAILED)
  /**
   * The version number goes with the group name, so changing the registered fields means raising
   * it.
   */
  private val GROUP = EventLogGroup(GROUP_NAME, 2)

  /**
   * Allowed values for the string fields, so that only known build system and mode names are
   * accepted.
   */
  private val KNOWN_BUILD_SYSTEMS: List<String> = CidrProjectModelTypeProvider.Type.entries.map { it.toString() }
  private val KNOWN_MODES: List<String> = CCppPropertiesMode.entries.map { it.eventLogValue }

  /**
   * One boolean field per enum entry, named by its eventLogValue, so every entry always gets a
   * flag in the event.
   */
  private val errorTypeToBooleanEventField: Map<CCppPropertiesErrorType, BooleanEventField> =
    CCppPropertiesErrorType.entries.associateWith { EventFields.Boolean(it.eventLogValue) }
  private val usedFieldToBooleanEventField: Map<CCppPropertiesUsedField, BooleanEventField> =
    CCppPropertiesUsedField.entries.associateWith { EventFields.Boolean(it.eventLogValue) }

  private val buildSystemField = EventFields.StringList("mergedBuildSystem", KNOWN_BUILD_SYSTEMS)
  private val modeField = EventFields.String("mode", KNOWN_MODES)
  private val hasMultiplePropertiesFilesField = EventFields.Boolean("hasMultiplePropertiesFiles")
  /**
   * Gets -1 when the file could not be parsed.
   */
  private val configCountField = EventFields.RoundedInt("configurationCount")

  private val appliedEvent = GROUP.registerVarargEvent(
    "update",
    modeField,
    hasMultiplePropertiesFilesField,
    buildSystemField,
    configCountField,
    *errorTypeToBooleanEventField.values.toTypedArray()
  )
  private val usedFieldsEvent = GROUP.registerVarargEvent(
    "update.used.fields",
    *usedFieldToBooleanEventField.values.toTypedArray()
  )

  override fun getGroup() = GROUP

  suspend fun logApplied(
    project: Project,
    success: Boolean,
    diagnostics: ProblemSet,
    parsedCCppProperties: CCppProperties?,
    entity: CCppWorkspaceEntity?
  ) {
    // Worked example: if PARSING_FAILED is absent, true xor false logs the success flag as true;
    // if RELATIVE_COMPILER_PATH is present, false xor true logs true.
    val errorTypes = extractErrors(diagnostics)
    val usedFields = extractUsedFields(parsedCCppProperties)

    // Error types listed in invertedErrorTypes are logged with the flag negated
    val errorTypesEventData = CCppPropertiesErrorType.entries
      .map { errorTypeToBooleanEventField.getValue(it).with(invertedErrorTypes.contains(it).xor(errorTypes.contains(it))) }
      .toTypedArray()

    val usedFieldsEventData = CCppPropertiesUsedField.entries
      .map { usedFieldToBooleanEventField.getValue(it).with(usedFields.contains(it)) }
      .toTypedArray()

    // Both events are logged whatever the outcome; with no parsed properties the count is -1 and
    // every used-field flag is false.
    appliedEvent.log(
      project,
      buildSystemField.with(detectBuildSystem(project).toList()),
      modeField.with(extractMode(success, entity, diagnostics).eventLogValue),
      hasMultiplePropertiesFilesField.with(hasMultipleCCppProperties(project)),
      configCountField.with(parsedCCppProperties?.configurations?.size ?: -1),
      *errorTypesEventData
    )

    usedFieldsEvent.log(project, *usedFieldsEventData)
  }

  /**
   * SKIPPED when success is false, when the entity or its configuration is null, or when any
   * problem has Error severity; warnings alone do not skip. Otherwise the configuration's merge
   * flag picks MERGE (true) or STANDALONE (false).
   */
  fun extractMode(success: Boolean, entity: CCppWorkspaceEntity?, diagnostics: ProblemSet): CCppPropertiesMode =
    if (
      success == false ||
      entity?.configuration == null ||
      !diagnostics.problems.all { it.severity != Severity.Error }
    ) {
      // When anything fails or mode is unknown (entity is removed or failed to add)
      CCppPropertiesMode.SKIPPED
    }
    else {
      // The null check above guarantees the configuration is present here.
      val merge = entity.configuration!!.merge
      if (merge) CCppPropertiesMode.MERGE else CCppPropertiesMode.STANDALONE
    }

  /**
   * Severity is ignored, so warnings set flags too, and repeated problems of one type give a
   * single entry.
   */
  fun extractErrors(diagnostics: ProblemSet): Set<CCppPropertiesErrorType> =
    diagnostics.problems
      .map { it.cCppPropertiesErrorType }
      .toSet()

  /**
   * A field counts as used if any configuration sets it; the set keeps one entry per field however
   * many configurations use it.
   */
  fun extractUsedFields(properties: CCppProperties?): Set<CCppPropertiesUsedField> {
    // With no parsed file, no field is reported as used.
    if (properties == null) return emptySet()

    return buildSet {
      if (properties.env.isNotEmpty()) add(CCppPropertiesUsedField.ENV)
      if (properties.configurations.isNotEmpty()) add(CCppPropertiesUsedField.CONFIGURATIONS)

      for (configuration in properties.configurations) {
        if (configuration.compilerPath != null) add(CCppPropertiesUsedField.COMPILER_PATH)
        if (configuration.compilerArgs.isNotEmpty()) add(CCppPropertiesUsedField.COMPILER_ARGS)
        if (configuration.intelliSenseMode != null) add(CCppPropertiesUsedField.INTELLI_SENSE_MODE)
        if (configuration.includePath.isNotEmpty()) add(CCppPropertiesUsedField.INCLUDE_PATH)
        if (configuration.defines.isNotEmpty()) add(CCppPropertiesUsedField.DEFINES)
        if (configuration.cStandard != null) add(CCppPropertiesUsedField.C_STANDARD)
        if (configuration.cppStandard != null) add(CCppPropertiesUsedField.CPP_STANDARD)
        if (configuration.macFrameworkPath.isNotEmpty()) add(CCppPropertiesUsedField.MAC_FRAMEWORK_PATH)
        if (configuration.forcedInclude.isNotEmpty()) add(CCppPropertiesUsedField.FORCED_INCLUDE)
        // This is a plain boolean, so it counts only when true, not when merely present.
        if (configuration.mergeConfigurations) add(CCppPropertiesUsedField.MERGE_CONFIGURATIONS)
        if (configuration.compileCommands.isNotEmpty()) add(CCppPropertiesUsedField.COMPILE_COMMANDS)
        if (configuration.dotConfig != null) add(CCppPropertiesUsedField.DOT_CONFIG)
        if (configuration.customConfigurationVariables.isNotEmpty()) add(CCppPropertiesUsedField.CUSTOM_CONFIGURATION_VARIABLES)
        if (configuration.browse != null) add(CCppPropertiesUsedField.BROWSE)
        if (configuration.recursiveIncludes != null) add(CCppPropertiesUsedField.RECURSIVE_INCLUDES)
        if (configuration.customConfigurationVariables.isNotEmpty()) add(CCppPropertiesUsedField.CUSTOM_CONFIGURATION_VARIABLES)
      }
    }
  }

  /**
   * Joins the types reported by every registered provider and converts them to strings so they
   * match KNOWN_BUILD_SYSTEMS; the set is empty if no provider reports any.
   */
  fun detectBuildSystem(project: Project): Set<String> =
    CidrProjectModelTypeProvider.EP.extensionList
      .flatMap { it.getTypes(project) }
      .map { it.toString() }
      .toSet()

  /**
   * The filename index needs a read lock, which is why this suspends inside readAction; true only
   * when the project scope holds two or more files with that name.
   */
  suspend fun hasMultipleCCppProperties(project: Project): Boolean = readAction {
    FilenameIndex.getVirtualFilesByName(C_CPP_PROPERTIES_FILE_NAME, GlobalSearchScope.projectScope(project)).size > 1
  }
}
