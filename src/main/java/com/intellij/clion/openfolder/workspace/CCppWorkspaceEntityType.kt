/*
 * Registers the entity type for CCppWorkspaceEntity and offers a factory that fills a fresh
 * builder with the version, the merged-id map and the entity source, then runs the optional init
 * block.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.EntityType

public object CCppWorkspaceEntityType : EntityType<CCppWorkspaceEntity, CCppWorkspaceEntityBuilder>() {
  override val entityClass: Class<CCppWorkspaceEntity> get() = CCppWorkspaceEntity::class.java
  public operator fun invoke(
    version: Int,
    resolveConfigIdByMergedId: Map<String, String>,
    entitySource: EntitySource,
    init: (CCppWorkspaceEntityBuilder.() -> Unit)? = null,
  ): CCppWorkspaceEntityBuilder {
    val builder = builder()
    builder.version = version
    builder.resolveConfigIdByMergedId = resolveConfigIdByMergedId
    builder.entitySource = entitySource
    // The init block runs last, so it can set the optional fields and can also overwrite the three
    // values assigned above.
    init?.invoke(builder)
    return builder
  }
}
