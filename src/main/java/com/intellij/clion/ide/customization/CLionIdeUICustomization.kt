/*
 * Replaces the labels of five debugger actions that freeze or thaw threads with strings from a
 * product message bundle, choosing the bundle key from the action id.
 */
package com.intellij.clion.ide.customization

import com.intellij.ui.IdeUICustomization

class CLionIdeUICustomization : IdeUICustomization() {
  override fun getActionText(actionId: String): String? {
    val key = when (actionId) {
        "Debugger.FreezeInactiveThreadsAction" -> "ClionIdeUICustomization.action.Debugger.FreezeInactiveThreadsAction.text"
        "Debugger.FreezeInactiveThreadsAmongSelected" -> "ClionIdeUICustomization.action.Debugger.FreezeInactiveThreadsAmongSelected.text"
        "Debugger.ThawAllThreadsAction" -> "ClionIdeUICustomization.action.Debugger.ThawAllThreadsAction.text"
        "Debugger.FreezeActiveThreadAction" -> "ClionIdeUICustomization.action.Debugger.FreezeActiveThreadAction.text"
        "Debugger.ThawActiveThreadAction" -> "ClionIdeUICustomization.action.Debugger.ThawActiveThreadAction.text"
        else -> null
    }
    // Any other action id leaves the key null and falls back to the parent class's text, so other
    // actions keep their usual labels.
    return if (key == null) super.getActionText(actionId)
    else CLionIdeUICustomizationBundle.message(key)

  }
}
