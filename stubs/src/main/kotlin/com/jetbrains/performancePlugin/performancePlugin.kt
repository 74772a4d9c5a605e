// Stand-in of the performance-testing plug-in: script commands (`%name args`), created by name from the maps that
// command providers give (EP com.jetbrains.performancePlugin.commandProvider) and run on the open project.
package com.jetbrains.performancePlugin

import com.intellij.openapi.project.Project

abstract class AbstractCommand(val text: String, line: Int) {
  abstract suspend fun execute(project: Project)
}

fun interface CreateCommand {
  fun create(text: String, line: Int): AbstractCommand
}

interface CommandProvider {
  fun getCommands(): Map<String, CreateCommand>
}
