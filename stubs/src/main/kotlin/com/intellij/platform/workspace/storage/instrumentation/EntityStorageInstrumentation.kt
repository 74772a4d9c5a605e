// Stand-in of the host platform: what generated entity code asks of the storage that creates its entities.
package com.intellij.platform.workspace.storage.instrumentation

import com.intellij.platform.workspace.storage.EntityStorage
import com.intellij.platform.workspace.storage.WorkspaceEntity
import com.intellij.platform.workspace.storage.impl.EntityId

interface EntityStorageInstrumentation : EntityStorage {
  fun <T : WorkspaceEntity> initializeEntity(entityId: EntityId, newInstance: () -> T): T
}
