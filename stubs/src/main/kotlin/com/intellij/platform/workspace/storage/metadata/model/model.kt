// Stand-in of the host platform: descriptions of entity classes and their properties (plain data).
package com.intellij.platform.workspace.storage.metadata.model

interface StorageTypeMetadata {
  val fqName: String
}

class EntityMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val superTypes: List<String>,
                     val dataClassName: String, val isExtService: Boolean) : StorageTypeMetadata

sealed class FinalClassMetadata : StorageTypeMetadata {
  class ClassMetadata(override val fqName: String, val properties: List<OwnPropertyMetadata>, val superTypes: List<String>) : FinalClassMetadata()

  class KnownClass(override val fqName: String) : FinalClassMetadata()
}

class OwnPropertyMetadata(val name: String, val type: ValueTypeMetadata, val isOpen: Boolean, val isKey: Boolean,
                          val isComputable: Boolean, val isLinkedProperty: Boolean)

sealed class ValueTypeMetadata {
  sealed class SimpleType : ValueTypeMetadata() {
    class PrimitiveType(val type: String, val isNullable: Boolean) : SimpleType()

    class CustomType(val typeMetadata: StorageTypeMetadata, val isNullable: Boolean) : SimpleType()
  }

  class ParameterizedType(val primitive: SimpleType.PrimitiveType, val generics: List<ValueTypeMetadata>) : ValueTypeMetadata()
}
