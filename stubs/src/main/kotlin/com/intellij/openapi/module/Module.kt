// Stand-in of the host platform: a project's module (one, named after the project folder) and the Python SDK bound to
// it, kept in the options file (`python.facet.<module path>` = the interpreter's path).
package com.intellij.openapi.module

import com.intellij.idea.PluginHost
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk

class Module(val project: Project) {
  val name: String get() = project.name

  var pythonSdk: Sdk?
    get() = PluginHost.current.options["python.facet.${project.basePath}"]?.let(Sdk::python)
    set(value) {
      PluginHost.current.options["python.facet.${project.basePath}"] = value?.homePath
      PluginHost.show("python", "module $name: ${value?.name}")
    }
}
