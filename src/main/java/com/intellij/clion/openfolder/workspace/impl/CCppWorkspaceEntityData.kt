/*
 * Holds the stored values of a CCppWorkspaceEntity and turns them into one of three things: a
 * builder bound to a mutable storage, a read-only entity bound to a snapshot, or a detached
 * builder. Equality and hashing cover version, configuration, the merged-id map and the toolchain
 * name. In one pair of methods the entity source is also compared; in the other it is replaced by
 * the class.
 */
package com.intellij.clion.openfolder.workspace.impl

import com.intellij.clion.openfolder.workspace.CCppPropertiesConfiguration
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData
import com.intellij.platform.workspace.storage.instrumentation.EntityStorageInstrumentation
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata

public class CCppWorkspaceEntityData : WorkspaceEntityData<CCppWorkspaceEntity>() {
  public var version: Int = 0
  public var configuration: CCppPropertiesConfiguration? = null
  public lateinit var resolveConfigIdByMergedId: Map<String, String>
  public var lastUsedDefaultToolchainName: String? = null

  /**
   * Reading the lateinit map before it is assigned throws UninitializedPropertyAccessException,
   * and createDetachedEntity, equals and hashCode all read it directly, so callers can check it
   * here first.
   */
  internal fun isResolveConfigIdByMergedIdInitialized(): Boolean = ::resolveConfigIdByMergedId.isInitialized

  /**
   * The builder starts without its own data and is tied to diff and to an id made from this data,
   * so edits made through it go to that storage.
   */
  override fun wrapAsModifiable(diff: MutableEntityStorage): WorkspaceEntity.Builder<CCppWorkspaceEntity> {
    val modifiable = CCppWorkspaceEntityImpl.Builder(null)
    modifiable.diff = diff
    modifiable.id = createEntityId()
    return modifiable
  }

  /**
   * The entity wraps this data object and is created inside initializeEntity under the same id;
   * its snapshot and id are set before it is returned.
   */
  override fun createEntity(snapshot: EntityStorageInstrumentation): CCppWorkspaceEntity {
    val entityId = createEntityId()
    return snapshot.initializeEntity(entityId) {
      CCppWorkspaceEntityImpl(this).also { entity ->
        entity.snapshot = snapshot
        entity.id = entityId
      }
    }
  }

  override fun getMetadata(): EntityMetadata {
    // Metadata is looked up by the entity interface's fully qualified name, and the result is cast
    // to EntityMetadata.
    return MetadataStorageImpl.getMetadataByTypeFqn("com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity") as EntityMetadata
  }

  override fun getEntityInterface(): Class<out WorkspaceEntity> = CCppWorkspaceEntity::class.java

  /**
   * The parents list is ignored because the entity has no required parents; the optional fields
   * are copied in the init block, since the factory takes only the required values.
   */
  override fun createDetachedEntity(parents: List<WorkspaceEntity.Builder<*>>): WorkspaceEntity.Builder<*> {
    return CCppWorkspaceEntity(version, resolveConfigIdByMergedId, entitySource) {
      configuration = this@CCppWorkspaceEntityData.configuration
      lastUsedDefaultToolchainName = this@CCppWorkspaceEntityData.lastUsedDefaultToolchainName
    }
  }

  override fun getRequiredParents(): List<Class<out WorkspaceEntity>> {
    return mutableListOf<Class<out WorkspaceEntity>>()
  }

  override fun equals(other: Any?): Boolean {
    if (other == null) return false
    if (this.javaClass != other.javaClass) return false
    other as CCppWorkspaceEntityData
    // This is the only place where the entity source affects equality; equalsIgnoringEntitySource
    // checks the remaining fields in the same order.
    if (this.entitySource != other.entitySource) return false
    if (this.version != other.version) return false
    if (this.configuration != other.configuration) return false
    if (this.resolveConfigIdByMergedId != other.resolveConfigIdByMergedId) return false
    if (this.lastUsedDefaultToolchainName != other.lastUsedDefaultToolchainName) return false
    return true
  }

  override fun equalsIgnoringEntitySource(other: Any?): Boolean {
    if (other == null) return false
    if (this.javaClass != other.javaClass) return false
    other as CCppWorkspaceEntityData
    if (this.version != other.version) return false
    if (this.configuration != other.configuration) return false
    if (this.resolveConfigIdByMergedId != other.resolveConfigIdByMergedId) return false
    if (this.lastUsedDefaultToolchainName != other.lastUsedDefaultToolchainName) return false
    return true
  }

  override fun hashCode(): Int {
    // Fields are combined with multiplier 31; a null configuration or toolchain name contributes
    // 0.
    var result = entitySource.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + (configuration?.hashCode() ?: 0)
    result = 31 * result + resolveConfigIdByMergedId.hashCode()
    result = 31 * result + (lastUsedDefaultToolchainName?.hashCode() ?: 0)
    return result
  }

  override fun hashCodeIgnoringEntitySource(): Int {
    // Seeding with the class hash instead of the entity source means data that differs only in
    // source hashes equal, which matches equalsIgnoringEntitySource.
    var result = javaClass.hashCode()
    result = 31 * result + version.hashCode()
    result = 31 * result + (configuration?.hashCode() ?: 0)
    result = 31 * result + resolveConfigIdByMergedId.hashCode()
    result = 31 * result + (lastUsedDefaultToolchainName?.hashCode() ?: 0)
    return result
  }
}
