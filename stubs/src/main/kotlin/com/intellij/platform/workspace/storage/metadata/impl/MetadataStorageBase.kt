// Stand-in of the host platform: the metadata that generated code registers, by class name, filled on first use.
package com.intellij.platform.workspace.storage.metadata.impl

import com.intellij.platform.workspace.storage.metadata.model.StorageTypeMetadata

abstract class MetadataStorageBase {
  private val metadata = HashMap<String, StorageTypeMetadata>()
  private val hashes = HashMap<String, Int>()
  private val initialized by lazy {
    initializeMetadata()
    initializeMetadataHash()
  }

  protected abstract fun initializeMetadata()

  protected abstract fun initializeMetadataHash()

  protected fun addMetadata(typeMetadata: StorageTypeMetadata) {
    metadata[typeMetadata.fqName] = typeMetadata
  }

  protected fun addMetadataHash(typeFqn: String, metadataHash: Int) {
    hashes[typeFqn] = metadataHash
  }

  fun getMetadataByTypeFqn(fqName: String): StorageTypeMetadata {
    initialized
    return metadata.getValue(fqName)
  }
}
