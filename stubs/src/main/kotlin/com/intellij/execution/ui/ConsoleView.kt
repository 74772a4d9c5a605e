// Stand-in of the host platform: a console that shows a process's output.
package com.intellij.execution.ui

interface ConsoleView
