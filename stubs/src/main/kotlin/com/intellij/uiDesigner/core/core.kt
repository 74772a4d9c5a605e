// Stand-in of the host platform: the form designer's grid layout, over Swing's GridBagLayout. Each child is laid out
// in the row and with the anchor its constraints had when it was added (the constraints are copied).
package com.intellij.uiDesigner.core

import java.awt.Component
import java.awt.GridBagConstraints
import java.awt.GridBagLayout
import javax.swing.JComponent

class GridConstraints {
  var row: Int = 0
  var column: Int = 0
  var anchor: Int = 0
  var vSizePolicy: Int = 0
}

class GridLayoutManager(rowCount: Int, columnCount: Int) : GridBagLayout() {
  override fun addLayoutComponent(comp: Component, constraints: Any?) {
    val c = constraints as? GridConstraints ?: GridConstraints()
    super.addLayoutComponent(comp, GridBagConstraints().apply {
      gridx = c.column
      gridy = c.row
      anchor = if (c.anchor == 0) GridBagConstraints.CENTER else GridBagConstraints.NORTH
      weighty = if (c.vSizePolicy and 4 != 0) 1.0 else 0.0
    })
  }
}

/** Empty space that takes what its row is given. */
class Spacer : JComponent()
