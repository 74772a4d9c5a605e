/*
 * Describes the types of the CCppWorkspaceEntity model and registers them with
 * MetadataStorageBase, together with one hash per fully qualified type name. initializeMetadata
 * first creates shared primitive and parameterized type descriptors. It then describes the entity
 * source class, the CCppPropertiesConfiguration class and finally the entity itself, which uses
 * the configuration description as the type of its configuration property. Only the entity source
 * and the entity are passed to addMetadata. initializeMetadataHash lists four names, including the
 * platform EntitySource.
 */
package com.intellij.clion.openfolder.workspace.impl

import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

object MetadataStorageImpl: MetadataStorageBase() {
  override fun initializeMetadata() {
    // The boolean marks nullability. String appears both nullable (stringType2, used for
    // lastUsedDefaultToolchainName, which is String? in the entity) and non-nullable
    // (stringType3).
    val intType1 = ValueTypeMetadata.SimpleType.PrimitiveType("Int", false)
    val booleanType1 = ValueTypeMetadata.SimpleType.PrimitiveType("Boolean", false)
    val stringType2 = ValueTypeMetadata.SimpleType.PrimitiveType("String", true)
    val stringType3 = ValueTypeMetadata.SimpleType.PrimitiveType("String", false)
    // List and Map are recorded here by name only; their element types are attached through
    // ParameterizedType below.
    val listType1 = ValueTypeMetadata.SimpleType.PrimitiveType("List", false)
    val mapType1 = ValueTypeMetadata.SimpleType.PrimitiveType("Map", false)
    // These are five List<String> descriptors of the same shape, one each for compilerArgs,
    // defines, forcedInclude, includePath and macFrameworkPath of the configuration class.
    val parametrizedType1 = ValueTypeMetadata.ParameterizedType(listType1, listOf(stringType3))
    val parametrizedType2 = ValueTypeMetadata.ParameterizedType(listType1, listOf(stringType3))
    val parametrizedType3 = ValueTypeMetadata.ParameterizedType(listType1, listOf(stringType3))
    val parametrizedType4 = ValueTypeMetadata.ParameterizedType(listType1, listOf(stringType3))
    val parametrizedType5 = ValueTypeMetadata.ParameterizedType(listType1, listOf(stringType3))
    // VirtualFileUrl is a KnownClass: it is referenced by name only, and none of its properties
    // are described.
    val customType2 = ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"), false)
    // The entity source is described as a final class with one non-key property, virtualFileUrl,
    // and with EntitySource as its supertype.
    val typeMetadata2 = FinalClassMetadata.ClassMetadata(
      fqName = "com.intellij.clion.openfolder.workspace.CCppWorkspaceEntitySource",
      properties = listOf(
        OwnPropertyMetadata(
          name = "virtualFileUrl",
          type = customType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
      ),
      superTypes = listOf(
        "com.intellij.platform.workspace.storage.EntitySource",
      ),
    )
    this.addMetadata(typeMetadata2)
    // The configuration class is described inline as the type of the entity's "configuration" property
    val typeMetadata1 = FinalClassMetadata.ClassMetadata(
      fqName = "com.intellij.clion.openfolder.workspace.CCppPropertiesConfiguration",
      properties = listOf(
        OwnPropertyMetadata(
          name = "cStandard",
          type = stringType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "compilerArgs",
          type = parametrizedType1,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "compilerPath",
          type = stringType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "cppStandard",
          type = stringType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "defines",
          type = parametrizedType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "forcedInclude",
          type = parametrizedType3,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "includePath",
          type = parametrizedType4,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "macFrameworkPath",
          type = parametrizedType5,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "merge",
          type = booleanType1,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "name",
          type = stringType3,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
      ),
      superTypes = listOf(
      ),
    )
    // EntitySource is also a KnownClass, so the entitySource property is typed as the platform
    // base type rather than the CCppWorkspaceEntitySource class described above.
    val customType3 = ValueTypeMetadata.SimpleType.CustomType(FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"), false)
    // This is Map<String, String> with non-nullable keys and values. It types
    // resolveConfigIdByMergedId, which the Builder requires before it accepts an entity.
    val parametrizedType7 = ValueTypeMetadata.ParameterizedType(mapType1, listOf(stringType3, stringType3))
    // The properties appear in the same order that the Builder's relabel copies them, starting
    // with entitySource. No property is marked as a key, computable or linked, and the entity
    // declares no connections. configuration is a nullable CustomType that wraps typeMetadata1.
    // dataClassName names the data class that backs CCppWorkspaceEntityImpl.
    val typeMetadata3 = EntityMetadata(
      fqName = "com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity",
      properties = listOf(
        OwnPropertyMetadata(
          name = "entitySource",
          type = customType3,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "version",
          type = intType1,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "configuration",
          type = ValueTypeMetadata.SimpleType.CustomType(typeMetadata1, true),
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "resolveConfigIdByMergedId",
          type = parametrizedType7,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
        OwnPropertyMetadata(
          name = "lastUsedDefaultToolchainName",
          type = stringType2,
          isOpen = false,
          isKey = false,
          isComputable = false,
          isLinkedProperty = false,
        ),
      ),
      superTypes = listOf(
        "com.intellij.platform.workspace.storage.WorkspaceEntity",
      ),
      dataClassName = "com.intellij.clion.openfolder.workspace.impl.CCppWorkspaceEntityData",
      isExtService = false,
    )
    // typeMetadata1 is never added on its own; it reaches the storage only inside this entity's
    // configuration property.
    this.addMetadata(typeMetadata3)
  }

  /**
   * One hash is registered for each of four fully qualified names: the entity, the configuration
   * class, the entity source and the platform EntitySource, which otherwise appears only as a
   * KnownClass. VirtualFileUrl, also a KnownClass, has no hash entry.
   */
  override fun initializeMetadataHash() {
    this.addMetadataHash("com.intellij.clion.openfolder.workspace.CCppWorkspaceEntity", 841059879)
    this.addMetadataHash("com.intellij.clion.openfolder.workspace.CCppPropertiesConfiguration", 1346989194)
    this.addMetadataHash("com.intellij.platform.workspace.storage.EntitySource", 1047157039)
    this.addMetadataHash("com.intellij.clion.openfolder.workspace.CCppWorkspaceEntitySource", -787039427)
  }
}
