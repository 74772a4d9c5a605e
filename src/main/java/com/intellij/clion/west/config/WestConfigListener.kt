package com.intellij.clion.west.config

import com.intellij.util.messages.Topic

/**
 * Told of every parse of `.west/config`: the old and new section -> (key -> value) maps.
 */
interface WestConfigListener {
  enum class ChangeType { ON_START, ON_SAVE }

  fun configChanged(oldConfiguration: Map<String, Map<String, String>>, newConfiguration: Map<String, Map<String, String>>, changeType: ChangeType)

  companion object {
    @JvmField
    val TOPIC: Topic<WestConfigListener> = Topic(WestConfigListener::class.java, Topic.BroadcastDirection.NONE)
  }
}
