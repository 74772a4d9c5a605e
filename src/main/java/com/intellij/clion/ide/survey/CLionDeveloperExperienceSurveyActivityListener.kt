/*
 * Waits for a stretch of user inactivity and then offers a survey notification, as an
 * application-level service. Construction launches a coroutine in a child scope that debounces
 * IdleTracker events by a registry-set number of seconds. When the timer fires it tries to show
 * the notification and then checks the state service. That scope is cancelled as soon as the
 * survey is no longer wanted. The isShown flag is handed to the notification, which clears it on
 * close so a later idle period can show it again.
 */
package com.intellij.clion.ide.survey

import com.intellij.ide.IdleTracker
import com.intellij.idea.AppModeAssertions
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.util.coroutines.childScope

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

import org.jetbrains.annotations.TestOnly

private val LOG = logger<CLionDeveloperExperienceSurveyActivityListener>()

@Service(Service.Level.APP)
class CLionDeveloperExperienceSurveyActivityListener(private val coroutineScope: CoroutineScope) {

  // A child scope is used so cancelling it stops only the waiter, while the parent scope stays
  // alive for reset to build a new one.
  private var inactivityWaiterCoroutineScope = coroutineScope.childScope("CLionDeveloperExperienceSurveyActivityListenerAwaiter")
  // True while a notification is out, and shared with that notification so its close clears it.
  private val isShown = AtomicBoolean(false)

  init {
    launchCoroutine()
  }

  @OptIn(FlowPreview::class)
  private fun launchCoroutine() {
    LOG.debug("Initializing activity listener")

    // The initial emission starts the timer even if no idle event ever arrives; debounce then
    // fires only after a full timeout with no further events, e.g. a registry value of 300 means
    // five quiet minutes.
    inactivityWaiterCoroutineScope.launch {
      IdleTracker.getInstance().events
        .onStart { emit(Unit) }
        .debounce(timeToShowNotification())
        .collect {
          LOG.info("User is inactive")
          onUserInactive()
          // Re-checked after each attempt so the collector ends once the survey is no longer
          // wanted.
          checkIfShutdownIsNeeded()
        }
    }

    // Checked right after launching so an already-finished survey state cancels the waiter at
    // once.
    checkIfShutdownIsNeeded()
  }

  // Triggered when there are no activity events for the configured timeout
  internal fun onUserInactive() {
    val surveyService = CLionDeveloperExperienceSurveyStateService.getInstance()

    // compareAndSet flips only from false, so concurrent or repeated firings create at most one
    // notification until the flag is cleared.
    if (surveyService.shouldShowSurvey() && isShown.compareAndSet(false, true)) {
      LOG.info("Showing notification")
      createNotification()
    }
  }

  internal fun checkIfShutdownIsNeeded() {
    val surveyService = CLionDeveloperExperienceSurveyStateService.getInstance()

    if (!surveyService.shouldShowSurvey()) {
      LOG.debug("Shutting down activity listener")
      inactivityWaiterCoroutineScope.cancel()
    }
  }

  private fun createNotification() {
    val notification = CLionDeveloperExperienceSurveyNotification(isShown)

    // The notification is delivered only in monolith mode, with no specific project.
    if (AppModeAssertions.isMonolith()) {
      notification.notify(null)
    }
  }

  @TestOnly
  fun reset() {
    LOG.info("Resetting activity listener")
    isShown.set(false)
    // The old scope is cancelled and replaced, so the flow restarts with a fresh timer.
    inactivityWaiterCoroutineScope.cancel()
    inactivityWaiterCoroutineScope = coroutineScope.childScope("CLionDeveloperExperienceSurveyActivityListenerAwaiter")
    launchCoroutine()
  }

  companion object {
    fun getInstance(): CLionDeveloperExperienceSurveyActivityListener {
      return service()
    }

    /**
     * The registry value is read as whole seconds.
     */
    private fun timeToShowNotification(): Duration {
      return Registry.intValue("clion.ide.survey.developer.experience.timeout.to.show").toDuration(DurationUnit.SECONDS)
    }
  }
}
