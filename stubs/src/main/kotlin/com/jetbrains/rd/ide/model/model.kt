// Stand-in of the protocol model: settings keys and the values the backend's settings hold; text ranges.
package com.jetbrains.rd.ide.model

data class KeyPathComponents(val path: String) {
  override fun toString(): String = path
}

sealed class PredefinedValue

data class BooleanValue(val value: Boolean) : PredefinedValue()

data class StringValue(val value: String) : PredefinedValue()

data class IntValue(val value: Int) : PredefinedValue()

data class RdTextRange(val startOffset: Int, val endOffset: Int)
