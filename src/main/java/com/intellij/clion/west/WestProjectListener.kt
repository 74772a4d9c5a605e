package com.intellij.clion.west

import com.intellij.util.messages.Topic

interface WestProjectListener {

  /**
   * Called when the West profile is updated.
   */
  fun westProfileUpdated()

  /**
   * Application-level topic with direction NONE: messages are not relayed to child or parent
   * buses.
   */
  companion object {
    @Topic.AppLevel
    val TOPIC: Topic<WestProjectListener> = Topic(WestProjectListener::class.java, Topic.BroadcastDirection.NONE)
  }
}
