/*
 * Declares the workspace-model entity that holds the c_cpp_properties state, and lookups for it on
 * a storage snapshot or the live model. The lookup expects at most one such entity: it returns the
 * first, logs an error if there are several, and returns null if there are none.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.openapi.diagnostic.logger
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity

interface CCppWorkspaceEntity : WorkspaceEntity {

  val version: Int

  val configuration: CCppPropertiesConfiguration?

  @Suppress("unused")
  val resolveConfigIdByMergedId: Map<String, String>

  val lastUsedDefaultToolchainName: String?
}

private val LOG = logger<CCppWorkspaceEntity>()

fun EntityStorage.getCCppWorkspaceEntity(): CCppWorkspaceEntity? {
  return entities(CCppWorkspaceEntity::class.java).toList().also {
    if (it.size > 1) {
      LOG.error("More than one CCppWorkspaceEntity found")
    }
  }.firstOrNull()
}

/**
 * Reads the model's current snapshot, so each call sees the state at that moment.
 */
fun WorkspaceModel.getCCppWorkspaceEntity(): CCppWorkspaceEntity? = currentSnapshot.getCCppWorkspaceEntity()
