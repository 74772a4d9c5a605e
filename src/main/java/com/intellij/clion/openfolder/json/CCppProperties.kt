/*
 * Models a C/C++ properties JSON document as kotlinx.serialization data classes: a top-level env
 * map, a list of configurations and a version. Custom serializers let the JSON use looser shapes:
 * env values may be a string or an array of strings, and compileCommands may be a single string or
 * an array. Both custom deserializers read the raw JSON tree, so they need a JsonDecoder.
 * Configuration.deepCopy gives callers a copy whose main list fields can be mutated independently.
 */
package com.intellij.clion.openfolder.json

import com.intellij.serialization.SerializationException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive

@Serializable
data class CCppProperties(
  @Serializable(with = OptMapSerializer::class)
  val env: Map<String, OptValue> = mapOf(), // optional
  val configurations: List<Configuration>,
  val version: Int, // required
) {
  @Serializable
  sealed interface OptValue

  /**
   * Wraps a map serializer that hands each env value to OptValueSerializer, so every entry is
   * decoded on its own by its JSON shape.
   */
  class OptMapSerializer : KSerializer<Map<String, OptValue>> {
    private val serializer: KSerializer<Map<String, OptValue>> = MapSerializer(String.serializer(), OptValueSerializer())

    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: Map<String, OptValue>) {
      encoder.encodeSerializableValue(serializer, value)
    }

    override fun deserialize(decoder: Decoder): Map<String, OptValue> {
      return decoder.decodeSerializableValue(serializer)
    }
  }

  class OptValueSerializer : KSerializer<OptValue> {
    override val descriptor: SerialDescriptor = PolymorphicSerializer(Any::class).descriptor

    override fun serialize(encoder: Encoder, value: OptValue) {
      // Writes values back in the shape they were read in: OptString as a JSON string, OptList as
      // a JSON array of strings.
      when (value) {
        is OptString -> encoder.encodeString(value.value)
        is OptList   -> encoder.encodeSerializableValue(ListSerializer(String.serializer()), value.value)
      }
    }

    override fun deserialize(decoder: Decoder): OptValue {
      // Shape-based decoding needs the JSON element tree, so any other format fails here with
      // SerializationException.
      val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("Only JSON is supported")
      // Any primitive becomes OptString of its text, so 3 gives "3" and null gives "null". An
      // array becomes OptList, and a nested array or object inside it makes the cast throw
      // ClassCastException. A top-level object is rejected.
      return when (val element = jsonDecoder.decodeJsonElement()) {
        is JsonPrimitive -> OptString(element.content)
        is JsonArray -> OptList(element.map { (it as JsonPrimitive).content })

        else -> throw SerializationException("Unsupported JSON element type for env: ${element::class.simpleName}")
      }
    }
  }

  @Serializable
  data class OptString(val value: String): OptValue

  @Serializable
  data class OptList(val value: List<String> = listOf()): OptValue

  @Serializable
  data class Configuration(
    val name: String,

    val compilerPath: String? = null,
    val compilerArgs: List<String> = listOf(),
    val intelliSenseMode: String? = null,
    val includePath: List<String> = listOf(),
    val defines: List<String> = listOf(),
    val mergeConfigurations: Boolean = false,
    val cStandard: String? = null,
    val cppStandard: String? = null,
    val windowsSdkVersion: String? = null,
    val macFrameworkPath: List<String> = listOf(),
    val forcedInclude: List<String> = listOf(),
    @Serializable(with = StringListOrStringSerializer::class)
    val compileCommands: List<String> = listOf(),
    val dotConfig: String? = null,
    val customConfigurationVariables: Map<String, String> = mapOf(),
    val browse: Browse? = null,
    val recursiveIncludes: RecursiveIncludes? = null,
  ) {
    /**
     * copy() alone would share the list references with the original, so the five lists named here
     * are rebuilt as new mutable lists. A null argument keeps the current mergeConfigurations
     * value, while true or false replaces it.
     */
    fun deepCopy(mergeConfigurations: Boolean? = null): Configuration =
      copy(
        compilerArgs = compilerArgs.toMutableList(),
        includePath = includePath.toMutableList(),
        defines = defines.toMutableList(),
        mergeConfigurations = mergeConfigurations ?: this.mergeConfigurations,
        macFrameworkPath = macFrameworkPath.toMutableList(),
        forcedInclude = forcedInclude.toMutableList(),
      )

    @Serializable
    data class Browse(
      val path: String? = null,
      val limitSymbolsToIncludedHeaders: Boolean = false,
      val databaseFilename: String? = null,
    )

    @Serializable
    data class RecursiveIncludes(
      val reduce: Boolean = false,
      val priority: String? = null,
      val order: String? = null,
    )
  }

  /**
   * Lets compileCommands be given as one path or as an array: "a.json" decodes to ["a.json"].
   * Encoding always writes an array.
   */
  class StringListOrStringSerializer : KSerializer<List<String>> {
    override val descriptor: SerialDescriptor = ListSerializer(String.serializer()).descriptor

    override fun serialize(encoder: Encoder, value: List<String>) {
      encoder.encodeSerializableValue(ListSerializer(String.serializer()), value)
    }

    override fun deserialize(decoder: Decoder): List<String> {
      val jsonDecoder = decoder as? JsonDecoder ?: throw SerializationException("Only JSON is supported")
      // Uses the same shape rules as OptValueSerializer. A primitive becomes a one-item list, and
      // an array item that is not a primitive throws ClassCastException.
      return when (val element = jsonDecoder.decodeJsonElement()) {
        is JsonPrimitive -> listOf(element.content)
        is JsonArray     -> element.map { (it as JsonPrimitive).content }
        else -> throw SerializationException("Unsupported JSON element type for env: ${element::class.simpleName}")
      }
    }
  }
}
