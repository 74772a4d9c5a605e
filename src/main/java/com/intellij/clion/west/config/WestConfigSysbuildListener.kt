/*
 * Watches the sysbuild key of the build section through WestConfigKeyListener and supplies its two
 * usage events.
 */
package com.intellij.clion.west.config

import com.intellij.internal.statistic.eventLog.events.EventId

class WestConfigSysbuildListener : WestConfigKeyListener("build", "sysbuild") {
  /**
   * Event for a config change while the key is present; the next one is for a change of the key
   * itself.
   */
  override val keyPresentOnConfigChangeEvent: EventId? = WestConfigUsagesCollector.configWithSysbuildChanged
  override val keyChangedEvent: EventId? = WestConfigUsagesCollector.sysbuildChangedInConfig
}
