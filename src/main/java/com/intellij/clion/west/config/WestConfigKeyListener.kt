package com.intellij.clion.west.config

import com.intellij.internal.statistic.eventLog.events.EventId

/**
 * Counts a saved config change that holds [section].[key], and a saved change of its value; like
 * `config.changed`, the first parse at start is not counted.
 */
abstract class WestConfigKeyListener(private val section: String, private val key: String) : WestConfigListener {
  abstract val keyPresentOnConfigChangeEvent: EventId?
  abstract val keyChangedEvent: EventId?

  override fun configChanged(
    oldConfiguration: Map<String, Map<String, String>>,
    newConfiguration: Map<String, Map<String, String>>,
    changeType: WestConfigListener.ChangeType,
  ) {
    if (changeType != WestConfigListener.ChangeType.ON_SAVE) return
    val newValue = newConfiguration[section]?.get(key)
    if (newValue != null) keyPresentOnConfigChangeEvent?.log()
    if (oldConfiguration[section]?.get(key) != newValue) keyChangedEvent?.log()
  }
}
