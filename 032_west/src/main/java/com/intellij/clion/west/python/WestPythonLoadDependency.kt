package com.intellij.clion.west.python

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.cpp.cmake.workspace.FutureProvider
import com.jetbrains.cidr.cpp.cmake.workspace.ReloadFlag

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.future.future

class WestPythonLoadDependency : FutureProvider<ReloadFlag> {
    override fun getFuture(project: Project): CompletableFuture<ReloadFlag> {
        // Runs in the service's scope, so the work is cancelled with that scope.
        return WestPythonScopeService.getInstance(project).coroutineScope.future {
            setupInterpreter(project)
            // Interpreter setup alone should not force a reload unless something changed.
            ReloadFlag.RELOAD_ONLY_WHEN_CHANGED
        }
    }
}
