/*
 * Exposes a read-only entity backed by a CCppWorkspaceEntityData record, plus a Builder for
 * creating or editing one. Each entity getter names its field to readField and then returns the
 * value held in dataSource. The Builder's setters call checkModificationAllowed, write into
 * getEntityData(true) and record the property name in changedProperty. A Builder joins a storage
 * through applyToBuilder, which binds it to one MutableEntityStorage, takes an id, gives control
 * of its data to that storage and then requires entitySource and resolveConfigIdByMergedId to be
 * set. relabel copies field values from another entity of the same interface onto the Builder.
 */
package com.intellij.clion.openfolder.workspace.impl

import com.intellij.clion.openfolder.workspace.CCppPropertiesConfiguration
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity
import com.intellij.clion.openfolder.workspace.CCppWorkspaceEntityBuilder
import com.intellij.platform.workspace.storage.ConnectionId
import com.intellij.platform.workspace.storage.EntitySource
import com.intellij.platform.workspace.storage.GeneratedCodeApiVersion
import com.intellij.platform.workspace.storage.GeneratedCodeImplVersion
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.ModifiableWorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityBase
import com.intellij.platform.workspace.storage.impl.WorkspaceEntityData

@GeneratedCodeApiVersion(3)
@GeneratedCodeImplVersion(7)
public class CCppWorkspaceEntityImpl(private val dataSource: CCppWorkspaceEntityData) : CCppWorkspaceEntity,
  WorkspaceEntityBase(dataSource) {

  private companion object {
    /**
     * The entity declares no connections to other entities, so both the entity and its Builder
     * return this empty list.
     */
    private val connections = listOf<ConnectionId>()

  }

  override val version: Int
    get() {
      // The same pattern holds for every getter below: readField receives the property name before
      // the value is read from dataSource.
      readField("version")
      return dataSource.version
    }

  override val configuration: CCppPropertiesConfiguration?
    get() {
      readField("configuration")
      return dataSource.configuration
    }

  override val resolveConfigIdByMergedId: Map<String, String>
    get() {
      readField("resolveConfigIdByMergedId")
      return dataSource.resolveConfigIdByMergedId
    }

  override val lastUsedDefaultToolchainName: String?
    get() {
      readField("lastUsedDefaultToolchainName")
      return dataSource.lastUsedDefaultToolchainName
    }

  override val entitySource: EntitySource
    get() {
      readField("entitySource")
      return dataSource.entitySource
    }

  override fun connectionIdList(): List<ConnectionId> {
    return connections
  }


  internal class Builder(result: CCppWorkspaceEntityData?) : ModifiableWorkspaceEntityBase<CCppWorkspaceEntity,
    CCppWorkspaceEntityData>(result), CCppWorkspaceEntityBuilder {
    /**
     * The no-argument constructor starts the Builder from a new CCppWorkspaceEntityData instead of
     * an existing record.
     */
    internal constructor() : this(CCppWorkspaceEntityData())

    override fun applyToBuilder(builder: MutableEntityStorage) {
      // A non-null diff means this Builder was already added to a storage. Applying it again to
      // that same storage only rebinds diff, and any other storage is rejected with an error.
      if (this.diff != null) {
        if (existsInBuilder(builder)) {
          this.diff = builder
          return
        }
        else {
          error("Entity CCppWorkspaceEntity is already created in a different builder")
        }
      }
      // On first application the data is added to the storage before the id is created from it.
      this.diff = builder
      addToBuilder()
      this.id = getEntityData().createEntityId()
      // After adding entity data to the builder, we need to unbind it and move the control over entity data to builder
      // Builder may switch to snapshot at any moment and lock entity data to modification
      this.currentEntityData = null

      // Process linked entities that are connected without a builder
      processLinkedEntities(builder)
      // This check runs last, so a Builder that lacks a required field has already been added to
      // the storage when the error is raised.
      checkInitialization()
    }

    /**
     * Only entitySource and resolveConfigIdByMergedId are checked here; version, configuration and
     * lastUsedDefaultToolchainName are not.
     */
    private fun checkInitialization() {
      if (!getEntityData().isEntitySourceInitialized) {
        error("Field WorkspaceEntity#entitySource should be initialized")
      }
      if (!getEntityData().isResolveConfigIdByMergedIdInitialized()) {
        error("Field CCppWorkspaceEntity#resolveConfigIdByMergedId should be initialized")
      }
    }

    override fun connectionIdList(): List<ConnectionId> {
      return connections
    }

    // Relabeling code, move information from dataSource to this builder
    override fun relabel(dataSource: WorkspaceEntity, parents: Set<WorkspaceEntity>?) {
      // The cast throws ClassCastException if dataSource is not a CCppWorkspaceEntity.
      dataSource as CCppWorkspaceEntity
      // Each field is assigned only when it differs, so unchanged values never pass through the
      // setters and never enter changedProperty.
      if (this.entitySource != dataSource.entitySource) this.entitySource = dataSource.entitySource
      if (this.version != dataSource.version) this.version = dataSource.version
      if (this.configuration != dataSource.configuration) this.configuration = dataSource.configuration
      // The map is copied with toMutableMap, so the Builder does not hold the source entity's map
      // instance.
      if (this.resolveConfigIdByMergedId != dataSource.resolveConfigIdByMergedId) this.resolveConfigIdByMergedId =
        dataSource.resolveConfigIdByMergedId.toMutableMap()
      if (this.lastUsedDefaultToolchainName != dataSource.lastUsedDefaultToolchainName) this.lastUsedDefaultToolchainName =
        dataSource.lastUsedDefaultToolchainName
      updateChildToParentReferences(parents)
    }


    override var entitySource: EntitySource
      get() = getEntityData().entitySource
      set(value) {
        checkModificationAllowed()
        // Writes go through getEntityData(true), while getters use getEntityData().
        // changedProperty collects the name of every property assigned through a setter.
        getEntityData(true).entitySource = value
        changedProperty.add("entitySource")

      }

    override var version: Int
      get() = getEntityData().version
      set(value) {
        checkModificationAllowed()
        getEntityData(true).version = value
        changedProperty.add("version")
      }

    override var configuration: CCppPropertiesConfiguration?
      get() = getEntityData().configuration
      set(value) {
        checkModificationAllowed()
        getEntityData(true).configuration = value
        changedProperty.add("configuration")
      }

    override var resolveConfigIdByMergedId: Map<String, String>
      get() = getEntityData().resolveConfigIdByMergedId
      set(value) {
        checkModificationAllowed()
        getEntityData(true).resolveConfigIdByMergedId = value
        changedProperty.add("resolveConfigIdByMergedId")
      }

    override var lastUsedDefaultToolchainName: String?
      get() = getEntityData().lastUsedDefaultToolchainName
      set(value) {
        checkModificationAllowed()
        getEntityData(true).lastUsedDefaultToolchainName = value
        changedProperty.add("lastUsedDefaultToolchainName")
      }

    /**
     * Returns the CCppWorkspaceEntity interface, not this implementation class.
     */
    override fun getEntityClass(): Class<CCppWorkspaceEntity> = CCppWorkspaceEntity::class.java
  }

}
