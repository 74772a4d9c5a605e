package com.intellij.clion.ide.survey

import com.intellij.openapi.diagnostic.logger

/**
 * Top-level so the notification and launcher code in this package share one logger.
 */
internal val LOG = logger<CLionDeveloperExperienceSurveyActivityListener>()
