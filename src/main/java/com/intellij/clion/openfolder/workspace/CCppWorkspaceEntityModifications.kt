/*
 * Gives the entry points for creating and changing a CCppWorkspaceEntity. Changes go through
 * modifyEntity on a mutable storage with a builder lambda. New entities come from two factories
 * that both delegate to CCppWorkspaceEntityType, taking the version, merged-id map and entity
 * source, plus an optional init lambda for the other fields.
 */
@file:JvmName("CCppWorkspaceEntityModifications")

package com.intellij.clion.openfolder.workspace

import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.MutableEntityStorage

/**
 * Inline, so the builder lambda is inlined at the call site.
 */
inline fun MutableEntityStorage.modifyCCppWorkspaceEntity(
  entity: CCppWorkspaceEntity,
  modification: CCppWorkspaceEntityBuilder.() -> Unit
): CCppWorkspaceEntity = modifyEntity(CCppWorkspaceEntityBuilder::class.java, entity, modification)

/**
 * Named like the entity, so Kotlin callers can write it as a constructor call; it returns a
 * builder.
 */
fun CCppWorkspaceEntity(version: Int,
                        resolveConfigIdByMergedId: Map<String, String>,
                        entitySource: EntitySource,
                        init: (CCppWorkspaceEntityBuilder.() -> Unit)? = null): CCppWorkspaceEntityBuilder =
  CCppWorkspaceEntityType(version, resolveConfigIdByMergedId, entitySource, init)

/**
 * JvmOverloads adds a Java overload without init, since Java cannot use the default value.
 */
@JvmOverloads
@JvmName("createCCppWorkspaceEntity")
fun createCCppWorkspaceEntity(version: Int,
                              resolveConfigIdByMergedId: Map<String, String>,
                              entitySource: EntitySource,
                              init: (CCppWorkspaceEntityBuilder.() -> Unit)? = null): CCppWorkspaceEntityBuilder {
  return CCppWorkspaceEntityType(version, resolveConfigIdByMergedId, entitySource, init)
}
