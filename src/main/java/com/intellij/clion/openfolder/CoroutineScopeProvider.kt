package com.intellij.clion.openfolder

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * Gives work that belongs to the project, not to one action event, a scope that lives as long as the project.
 */
@Service(Service.Level.PROJECT)
class CoroutineScopeProvider(val coroutineScope: CoroutineScope)
