// Plain stand-in of the SVD peripheral register view: it adds an empty "Peripherals" tab, since the register view and
// the SVD file reading it needs would outgrow the one caller.
package com.intellij.clion.embedded.debugger.peripheralview

import com.intellij.clion.embedded.core.icons.ClionEmbeddedCoreIcons
import com.intellij.clion.embedded.execution.debugtargets.DebugTargetProcess
import com.intellij.execution.ui.RunnerLayoutUi
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.ui.components.JBPanelWithEmptyText

object SvdPanel {
  fun registerPeripheralTab(debugProcess: DebugTargetProcess, ui: RunnerLayoutUi) {
    val panel = JBPanelWithEmptyText().withEmptyText("No peripheral registers loaded")
    val content = ui.createContent("peripherals", panel, "Peripherals", ClionEmbeddedCoreIcons.PeripheralView, null)
    content.setCloseable(false)
    ui.addContent(content, 11, PlaceInGrid.right, false)
  }
}
