// Stand-in of the host platform: the storages' implementation and the bases of generated entity code. Each entity's
// data has an id that a storage keys it by; an entity reads the data it was created from.
package com.intellij.platform.workspace.storage.impl

import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.ImmutableEntityStorage
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import java.util.concurrent.atomic.AtomicLong

/**
 * Unlike the platform, entities here carry no references to each other, so the linking hooks below
 * do nothing, and one counter shared by all mutable storages numbers every added entity.
 */
data class EntityId(val value: Long)

abstract class WorkspaceEntityData<E : WorkspaceEntity> : Cloneable {
  lateinit var entitySource: EntitySource

  val isEntitySourceInitialized: Boolean get() = ::entitySource.isInitialized

  internal var id: Long = 0

  fun createEntityId(): EntityId = EntityId(id)

  abstract fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<E>

  abstract fun createEntity(snapshot: EntityStorageInstrumentation): E

  abstract fun getMetadata(): EntityMetadata

  abstract fun getEntityInterface(): Class<out WorkspaceEntity>

  abstract fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*>

  abstract fun getRequiredParents(): List<Class<out WorkspaceEntity>>

  abstract fun equalsIgnoringEntitySource(other: Any?): Boolean

  abstract fun hashCodeIgnoringEntitySource(): Int

  internal fun copy(): WorkspaceEntityData<*> = clone() as WorkspaceEntityData<*>
}

abstract class WorkspaceEntityBase(data: WorkspaceEntityData<*>) : WorkspaceEntity {
  lateinit var snapshot: EntityStorageInstrumentation

  var id: EntityId = data.createEntityId()

  /** Called before a field is read; the stand-in tracks no reads. */
  fun readField(fieldName: String) {}

  abstract fun connectionIdList(): List<ConnectionId>
}

/** A builder of an entity: its own data until added to a storage ([diff]), then the storage's data under [id]. */
abstract class ModifiableWorkspaceEntityBase<T : WorkspaceEntity, D : WorkspaceEntityData<T>>(var currentEntityData: D?) :
  WorkspaceEntity.Builder<T> {
  var diff: MutableEntityStorage? = null

  var id: EntityId = EntityId(0)

  val changedProperty: MutableSet<String> = mutableSetOf()

  fun getEntityData(): D = getEntityData(false)

  @Suppress("UNCHECKED_CAST")
  fun getEntityData(forModification: Boolean): D = currentEntityData ?: (diff as MutableEntityStorageImpl).data(id, forModification) as D

  fun existsInBuilder(builder: MutableEntityStorage): Boolean = (builder as MutableEntityStorageImpl).contains(id)

  fun addToBuilder() {
    (diff as MutableEntityStorageImpl).add(currentEntityData!!)
  }

  /**
   * This is empty in this stub, whereas the platform's builder adds the entities linked to it into
   * the builder storage; here no entity holds such links.
   */
  fun processLinkedEntities(builder: MutableEntityStorage) {}

  fun updateChildToParentReferences(parents: Set<WorkspaceEntity>?) {}

  /**
   * This is empty here; the platform's version throws when a builder is changed outside a
   * modification.
   */
  fun checkModificationAllowed() {}

  abstract fun applyToBuilder(builder: MutableEntityStorage)

  abstract fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?)

  abstract fun connectionIdList(): List<ConnectionId>

  abstract fun getEntityClass(): Class<T>
}

/** The entities of [entityClass] that [storage] creates from [entries]. */
private fun <E : WorkspaceEntity> entities(entries: Map<Long, WorkspaceEntityData<*>>, storage: EntityStorageInstrumentation, entityClass: Class<E>) =
  entries.values.toList().asSequence().filter { entityClass.isAssignableFrom(it.getEntityInterface()) }.map { entityClass.cast(it.createEntity(storage)) }

class EntityStorageImpl internal constructor(internal val entries: Map<Long, WorkspaceEntityData<*>>) : ImmutableEntityStorage, EntityStorageInstrumentation {
  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = entities(entries, this, entityClass)

  override fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T = newInstance()
}

class MutableEntityStorageImpl internal constructor(from: EntityStorageImpl) : MutableEntityStorage(), EntityStorageInstrumentation {
  internal val entries: MutableMap<Long, WorkspaceEntityData<*>> = from.entries.mapValuesTo(LinkedHashMap()) { it.value.copy() }

  override fun <E : WorkspaceEntity> entities(entityClass: Class<E>): Sequence<E> = entities(entries, this, entityClass)

  override fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T = newInstance()

  /** The data added or modified (by id), and null for the removed. */
  private val changes = LinkedHashMap<Long, WorkspaceEntityData<*>?>()

  internal fun add(data: WorkspaceEntityData<*>) {
    data.id = nextId.incrementAndGet()
    entries[data.id] = data
    changes[data.id] = data
  }

  internal fun contains(id: EntityId): Boolean = id.value in entries

  internal fun data(id: EntityId, forModification: Boolean): WorkspaceEntityData<*> =
    entries.getValue(id.value).also { if (forModification) changes[id.value] = it }

  @Suppress("UNCHECKED_CAST")
  override fun <T : WorkspaceEntity> addEntity(entity: WorkspaceEntity.Builder<T>): T {
    val builder = entity as ModifiableWorkspaceEntityBase<T, *>
    builder.applyToBuilder(this)
    return entries.getValue(builder.id.value).createEntity(this) as T
  }

  /**
   * This removes only this entity's data, whereas the platform also removes the entities that
   * depend on it, which cannot exist here.
   */
  override fun removeEntity(e: WorkspaceEntity): Boolean {
    val id = (e as WorkspaceEntityBase).id.value
    return (entries.remove(id) != null).also { if (it) changes[id] = null }
  }

  override fun builderOf(entity: WorkspaceEntity): WorkspaceEntity.Builder<*> =
    entries.getValue((entity as WorkspaceEntityBase).id.value).wrapAsModifiable(this)

  @Suppress("UNCHECKED_CAST")
  override fun <T : WorkspaceEntity> reread(entity: T): T = entries.getValue((entity as WorkspaceEntityBase).id.value).createEntity(this) as T

  override fun applyChangesFrom(builder: MutableEntityStorage) {
    for ((id, data) in (builder as MutableEntityStorageImpl).changes) {
      if (data == null) entries.remove(id) else entries[id] = data.copy()
      changes[id] = data
    }
  }

  /** A snapshot of what this storage holds now. */
  fun toSnapshot(): EntityStorageImpl = EntityStorageImpl(entries.mapValues { it.value.copy() })

  private companion object {
    val nextId = AtomicLong()
  }
}
