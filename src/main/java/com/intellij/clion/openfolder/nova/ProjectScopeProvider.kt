package com.intellij.clion.openfolder.nova

import com.intellij.openapi.components.Service
import kotlinx.coroutines.CoroutineScope

/**
 * A scope that lives as long as the project, so that work launched in it is cancelled with the project.
 */
@Service(Service.Level.PROJECT)
class ProjectScopeProvider(val coroutineScope: CoroutineScope)
