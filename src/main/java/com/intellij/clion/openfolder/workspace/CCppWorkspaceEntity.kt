package com.intellij.clion.openfolder.workspace

import com.intellij.platform.workspace.storage.WorkspaceEntity

/**
 * One entity per workspace is expected; readers log an error when they find more.
 */
interface CCppWorkspaceEntity : WorkspaceEntity {

  /**
   * Version is a required field of the builder.
   */
  val version: Int

  val configuration: CCppPropertiesConfiguration?

  @Suppress("unused")
  val resolveConfigIdByMergedId: Map<String, String>

  val lastUsedDefaultToolchainName: String?
}
