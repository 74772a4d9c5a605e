// Stand-in of the host platform: a point relative to a component.
package com.intellij.ui.awt

import java.awt.Component
import java.awt.Point

class RelativePoint(component: Component, point: Point)
