/*
 * A project startup activity that only writes an info log line and then checks that the IDE is
 * running as the thin client.
 */
package com.intellij.clion.radler.frontend.split

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.util.PlatformUtils
import kotlinx.coroutines.CoroutineScope

internal class CppDummyFrontendSplitActivity(val coroutineScope: CoroutineScope) : ProjectActivity {
  override suspend fun execute(project: Project) {
    val logger = Logger.getInstance(CppDummyFrontendSplitActivity::class.java)
    logger.info("[Cpp] Running 'frontend.split' activity")
    // The check runs after the log line, so the message is written even when the check then
    // reports a failure.
    logger.assertTrue(PlatformUtils.isJetBrainsClient(), "'frontend.split' should only run in thin client")
  }
}
