// Stand-in of the host platform: a combo box.
package com.intellij.openapi.ui

import javax.swing.JComboBox

open class ComboBox<E>(items: Array<E>) : JComboBox<E>(items) {
  @Suppress("UNCHECKED_CAST")
  constructor() : this(arrayOfNulls<Any>(0) as Array<E>)
}
