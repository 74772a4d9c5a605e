// Stand-in of the host platform: descriptions of entity classes and their properties (plain data).
package com.intellij.platform.workspace.storage.metadata.model

/**
 * These are plain holders whose constructor arguments, except fqName, are not kept as properties,
 * unlike the platform's classes, which expose them.
 */
interface StorageTypeMetadata {
  val fqName: String
}

class EntityMetadata(override val fqName: String, properties: List<OwnPropertyMetadata>, superTypes: List<String>,
                     dataClassName: String, isExtService: Boolean) : StorageTypeMetadata

sealed class FinalClassMetadata : StorageTypeMetadata {
  class ClassMetadata(override val fqName: String, properties: List<OwnPropertyMetadata>, superTypes: List<String>) : FinalClassMetadata()

  class KnownClass(override val fqName: String) : FinalClassMetadata()
}

class OwnPropertyMetadata(name: String, type: ValueTypeMetadata, isOpen: Boolean, isKey: Boolean,
                          isComputable: Boolean, isLinkedProperty: Boolean)

sealed class ValueTypeMetadata {
  sealed class SimpleType : ValueTypeMetadata() {
    class PrimitiveType(type: String, isNullable: Boolean) : SimpleType()

    class CustomType(typeMetadata: StorageTypeMetadata, isNullable: Boolean) : SimpleType()
  }

  class ParameterizedType(primitive: SimpleType.PrimitiveType, generics: List<ValueTypeMetadata>) : ValueTypeMetadata()
}
