// Stand-in of the host platform: balloons and their listeners. Without a display no balloon is shown.
package com.intellij.openapi.ui.popup

interface Balloon {
  fun addListener(listener: JBPopupListener)
}

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent) {}
}

class LightweightWindowEvent
