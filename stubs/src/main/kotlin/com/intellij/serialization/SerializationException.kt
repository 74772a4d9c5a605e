// Stand-in of the host platform: a failure to read or write serialized data.
package com.intellij.serialization

class SerializationException(message: String) : RuntimeException(message)
