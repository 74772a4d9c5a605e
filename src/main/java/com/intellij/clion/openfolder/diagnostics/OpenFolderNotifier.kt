/*
 * Project-level service that turns each problem in a ProblemSet into an IDE notification in one
 * shared notification group. Compiler-info problems and toolchain-creation problems go through
 * their own notification builders. Semantic problems get a plain notification with a bundle title,
 * their own message, and a notification type that mirrors their severity.
 */
package com.intellij.clion.openfolder.diagnostics

import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.notification.NotificationType
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.external.system.ui.CompilerInfoNotificationBuilder

@Service(Service.Level.PROJECT)
class OpenFolderNotifier(private val project: Project) {

  companion object {
    private const val C_CPP_PROPERTIES_NOTIFICATION_GROUP_ID = "C/C++ properties notifications"
  }

  /**
   * Branches are tested in order, and a problem matching none of them produces no notification.
   * The toolchain branch notifies only when asNotification returns non-null.
   */
  fun notifyProblems(problems: ProblemSet) {
    problems.problems.forEach { problem ->
      when (problem) {
        is CompilerInfoProblem ->
          CompilerInfoNotificationBuilder(problem.messages, problem.cancelled,
                                          NotificationGroupManager.getInstance().getNotificationGroup(C_CPP_PROPERTIES_NOTIFICATION_GROUP_ID))
            .notify(project)

        is ToolchainCreationFailedProblem ->
          problem.envProblems.asNotification(
            NotificationGroupManager.getInstance().getNotificationGroup(C_CPP_PROPERTIES_NOTIFICATION_GROUP_ID),
            CLionOpenFolderBundle.message("ccppproperties.notification.title"))?.notify(project)

        is SemanticProblem ->
          NotificationGroupManager
            .getInstance()
            .getNotificationGroup(C_CPP_PROPERTIES_NOTIFICATION_GROUP_ID)
            .createNotification(CLionOpenFolderBundle.message("ccppproperties.notification.title"), problem.message, convert(problem.severity))
            .notify(project)
      }
    }
  }

  /**
   * Maps the two severities one to one, so Severity.Warning shows as NotificationType.WARNING.
   */
  private fun convert(severity: Severity) = when (severity) {
    Severity.Error -> NotificationType.ERROR
    Severity.Warning -> NotificationType.WARNING
  }
}
