// Stand-in of the host platform: whether symbol tables are built in tests (the engine is not rebuilt; the setting is kept).
package com.jetbrains.cidr.lang.symbols.symtable

object FileSymbolTablesCache {
  data class SymbolsProperties(val kind: SymbolsKind, val buildTables: Boolean, val buildInTests: Boolean) {
    enum class SymbolsKind { ONLY_USED }
  }

  @Volatile
  private var properties = SymbolsProperties(SymbolsProperties.SymbolsKind.ONLY_USED, false, false)

  /** Sets the properties; the previous ones. */
  @JvmStatic
  fun setShouldBuildTablesInTests(value: SymbolsProperties): SymbolsProperties? = properties.also { properties = value }
}
