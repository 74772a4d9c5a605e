package com.intellij.clion.radler.core.settings.migration.liveTemplates

import com.intellij.codeInsight.template.impl.TemplateImpl
import java.util.UUID

/**
 * A classic live template in the terms of the backend's templates. Ids are uppercase hex, derived from the group and
 * key (the scope's from its context), so the same template gets the same id on every migration.
 */
class RadTemplate(template: TemplateImpl) {
  class Scope(val uuid: String, val scope: String)

  class Field(val name: String, val expression: String, val initialRange: Int)

  val templateUuid: String = hexId("${template.groupName}/${template.key}")
  val shortcut: String = template.key
  val description: String? = template.description
  val string: String = template.string
  val reformat: Boolean = template.isToReformat
  val shortenQualifiedReferences: Boolean = template.isToShortenLongNames

  val scope: List<Scope> = cppRelatedContexts.filter { template.templateContext.isEnabled(it) }.map { Scope(hexId(it.contextId), it.contextId) }

  // A field the editor stops at starts its range at 0; one it skips gets -1.
  val variables: List<Field> = template.variables.map {
    Field(it.name, it.expressionString.ifEmpty { it.defaultValueString }, if (it.isAlwaysStopAt) 0 else -1)
  }

  private fun hexId(text: String): String = UUID.nameUUIDFromBytes(text.toByteArray()).toString().replace("-", "").uppercase()
}
