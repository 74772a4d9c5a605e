// Stand-in of the host platform: where a debugger layout places a tab.
package com.intellij.execution.ui.layout

enum class PlaceInGrid { right }
