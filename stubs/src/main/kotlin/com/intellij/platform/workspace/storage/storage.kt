// Stand-in of the host platform: the workspace model's entities and their storages, kept in memory. A mutable storage
// is a copy of a snapshot that records its changes, so that they can be applied to another storage.
package com.intellij.platform.workspace.storage

import com.intellij.platform.workspace.storage.impl.EntityStorageImpl
import com.intellij.platform.workspace.storage.impl.MutableEntityStorageImpl
import com.intellij.platform.workspace.storage.url.VirtualFileUrl

interface WorkspaceEntity {
  val entitySource: EntitySource

  interface Builder<T : WorkspaceEntity> {
    var entitySource: EntitySource
  }
}

/** Where an entity comes from. */
interface EntitySource {
  val virtualFileUrl: VirtualFileUrl? get() = null
}

abstract class EntityType<T : WorkspaceEntity, B : WorkspaceEntity.Builder<T>> {
  abstract val entityClass: Class<T>

  /** A new builder of the entity: its generated `<package>.impl.<Entity>Impl.Builder`. */
  @Suppress("UNCHECKED_CAST")
  fun builder(): B = Class.forName("${entityClass.packageName}.impl.${entityClass.simpleName}Impl\$Builder")
    .getDeclaredConstructor().apply { isAccessible = true }.newInstance() as B
}

annotation class GeneratedCodeApiVersion(val version: Int)

annotation class GeneratedCodeImplVersion(val version: Int)

/** A reference between entities; the stand-in's entities have none. */
class ConnectionId

interface EntityStorage {
  fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E>
}

interface ImmutableEntityStorage : EntityStorage

abstract class MutableEntityStorage : EntityStorage {
  abstract fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T

  abstract fun removeEntity(e: WorkspaceEntity): Boolean

  inline fun <M : WorkspaceEntity.Builder<out T>, T : WorkspaceEntity> modifyEntity(entityClass: Class<M>, entity: T, modification: M.() -> Unit): T {
    entityClass.cast(builderOf(entity)).modification()
    return reread(entity)
  }

  /** A builder that modifies [entity] in this storage. */
  abstract fun builderOf(entity: WorkspaceEntity): WorkspaceEntity.Builder<*>

  /** [entity] as this storage now holds it. */
  abstract fun <T : WorkspaceEntity> reread(entity: T): T

  /** Applies the changes recorded in [builder]: its added, modified and removed entities. */
  abstract fun applyChangesFrom(builder: MutableEntityStorage)
}

fun ImmutableEntityStorage.toBuilder(): MutableEntityStorage = MutableEntityStorageImpl(this as EntityStorageImpl)
