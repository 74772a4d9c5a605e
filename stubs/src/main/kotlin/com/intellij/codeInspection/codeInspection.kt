// Stand-in of the host platform: inspections, known by their short name, and the providers that list their classes
// (EP com.intellij.inspectionToolProvider).
package com.intellij.codeInspection

abstract class LocalInspectionTool {
  open val shortName: String get() = javaClass.simpleName.removeSuffix("Inspection")
}

interface InspectionToolProvider {
  fun getInspectionClasses(): Array<Class<out LocalInspectionTool>>
}
