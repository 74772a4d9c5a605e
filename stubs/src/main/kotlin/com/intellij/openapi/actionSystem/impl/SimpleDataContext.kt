// Stand-in of the host platform: a data context built from key-value pairs.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey

/**
 * Only its own map is searched: unlike the platform's SimpleDataContext, this stub has no parent
 * context to fall back on.
 */
class SimpleDataContext private constructor(private val values: Map<String, Any>) : DataContext {
  @Suppress("UNCHECKED_CAST")
  override fun <T> getData(key: DataKey<T>): T? = values[key.name] as T?

  class Builder internal constructor() {
    private val values = mutableMapOf<String, Any>()

    fun <T : Any> add(key: DataKey<T>, value: T?): Builder = apply { value?.let { values[key.name] = it } }

    fun build(): DataContext = SimpleDataContext(values)
  }

  companion object {
    @JvmStatic
    fun builder(): Builder = Builder()
  }
}
