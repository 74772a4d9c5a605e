@file:JvmName("CCppWorkspaceEntityKt")

package com.intellij.clion.openfolder.workspace

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage

private val LOG = logger<CCppWorkspaceEntity>()

/**
 * Returns null when no entity exists; with duplicates it logs an error and still returns the
 * first.
 */
fun EntityStorage.getCCppWorkspaceEntity(): CCppWorkspaceEntity? {
  return entities(CCppWorkspaceEntity::class.java).toList().also {
    if (it.size > 1) {
      LOG.error("More than one CCppWorkspaceEntity found")
    }
  }.firstOrNull()
}

/**
 * Reads only the current snapshot, so later model changes are not reflected.
 */
fun WorkspaceModel.getCCppWorkspaceEntity(): CCppWorkspaceEntity? = currentSnapshot.getCCppWorkspaceEntity()
