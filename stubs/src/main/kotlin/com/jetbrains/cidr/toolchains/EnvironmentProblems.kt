// Stand-in of the host platform: what went wrong while making a toolchain's environment.
package com.jetbrains.cidr.toolchains

import com.intellij.notification.Notification
import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationType

class EnvironmentProblems {
  private val problems = mutableListOf<String>()

  fun addProblem(problem: String) {
    problems += problem
  }

  fun hasProblems(): Boolean = problems.isNotEmpty()

  fun asNotification(group: NotificationGroup, title: String): Notification? =
    if (problems.isEmpty()) null else group.createNotification(title, problems.joinToString("\n"), NotificationType.ERROR)
}
