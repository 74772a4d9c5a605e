/*
 * Declares the mutable builder for CCppWorkspaceEntity, with a writable property per entity field
 * plus the entity source. The modify and create functions pass it to caller lambdas.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.WorkspaceEntity

@GeneratedCodeApiVersion(3)
interface CCppWorkspaceEntityBuilder : WorkspaceEntity.Builder<CCppWorkspaceEntity> {

  override var entitySource: EntitySource

  var version: Int

  var configuration: CCppPropertiesConfiguration?

  var resolveConfigIdByMergedId: Map<String, String>

  var lastUsedDefaultToolchainName: String?
}
