// Stand-in of the host platform: a toolbar's button for one action.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.AnAction
import javax.swing.JComponent

class ActionButton(val action: AnAction) : JComponent()
