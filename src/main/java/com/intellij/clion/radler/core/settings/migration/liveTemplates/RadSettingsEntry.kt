/*
 * Describes backend settings as a tree of entries that flattens into pairs of a key path and a
 * value producer. Each entry adds its name to the prefix its parent passes down. IndexedEntry
 * nests its children under its own indexed path, and NONE yields nothing, so optional values drop
 * out.
 */
package com.intellij.clion.radler.core.settings.migration.liveTemplates

import com.jetbrains.rd.ide.model.BooleanValue
import com.jetbrains.rd.ide.model.IntValue
import com.jetbrains.rd.ide.model.KeyPathComponents
import com.jetbrains.rd.ide.model.PredefinedValue
import com.jetbrains.rd.ide.model.StringValue
import com.jetbrains.rider.settings.key

/**
 * A node of backend settings that flattens to key paths under a prefix.
 */
abstract class EntryBase {
  abstract fun getRadSettingsEntries(prefix: String): List<Pair<KeyPathComponents, () -> PredefinedValue>>
}

/** `<prefix>/<name>` holding [value]. */
class Entry(private val name: String, private val value: PredefinedValue) : EntryBase() {
  constructor(name: String, value: String) : this(name, StringValue(value))
  constructor(name: String, value: Boolean) : this(name, BooleanValue(value))
  constructor(name: String, value: Int) : this(name, IntValue(value))

  /**
   * Example: Entry("Shortcut", "for") under prefix "P" gives key("P/Shortcut") paired with a
   * producer that returns StringValue("for").
   */
  override fun getRadSettingsEntries(prefix: String): List<Pair<KeyPathComponents, () -> PredefinedValue>> = listOf(key("$prefix/$name") to { value })
}

/** An entry only when [value] is there. */
fun nullableEntry(name: String, value: String?): EntryBase = value?.let { Entry(name, it) } ?: IndexedEntry.NONE

/** [item] as a member of the list `<prefix>/<name>`: `<prefix>/<name>/=<item>` set. */
class ListEntry(private val name: String, private val item: String) : EntryBase() {
  override fun getRadSettingsEntries(prefix: String): List<Pair<KeyPathComponents, () -> PredefinedValue>> =
    listOf(key("$prefix/$name/=$item") to { BooleanValue(true) })
}

/** The element [index] of `<prefix>/<name>`: its defined-marker `<prefix>/<name>/=<index>/@KeyIndexDefined`, then its entries. */
class IndexedEntry(private val name: String, private val index: String, private val entries: List<EntryBase>) : EntryBase() {
  constructor(name: String, index: String, vararg entries: EntryBase) : this(name, index, entries.toList())

  override fun getRadSettingsEntries(prefix: String): List<Pair<KeyPathComponents, () -> PredefinedValue>> {
    val path = "$prefix/$name/=$index"
    // Example: IndexedEntry("Template", "ABC", Entry("Text", "x")) under "P" first yields
    // P/Template/=ABC/@KeyIndexDefined set to true, then P/Template/=ABC/Text holding "x".
    return listOf(key("$path/@KeyIndexDefined") to { BooleanValue(true) }) + entries.flatMap { it.getRadSettingsEntries(path) }
  }

  internal companion object {
    val NONE: EntryBase = object : EntryBase() {
      // Flattens to nothing, so a nullableEntry with a null value adds no keys.
      override fun getRadSettingsEntries(prefix: String): List<Pair<KeyPathComponents, () -> PredefinedValue>> = emptyList()
    }
  }
}
