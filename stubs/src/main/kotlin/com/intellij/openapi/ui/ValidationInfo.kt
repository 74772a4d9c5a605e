// Stand-in of the host platform: why a form's input is refused, and at which component.
package com.intellij.openapi.ui

import javax.swing.JComponent

class ValidationInfo @JvmOverloads constructor(val message: String, val component: JComponent? = null)
