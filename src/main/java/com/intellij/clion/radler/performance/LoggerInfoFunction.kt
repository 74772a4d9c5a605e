/*
 * Wraps a Logger as a (String) -> Unit callback that logs each message at info level.
 */
package com.intellij.clion.radler.performance

import com.intellij.openapi.diagnostic.Logger

internal class LoggerInfoFunction(private val logger: Logger) : ((String) -> Unit) {
  override fun invoke(message: String) {
    logger.info(message)
  }
}
