/*
 * Google C++ style, left open so subclasses can supply their own name, id and naming schema.
 */
package com.intellij.clion.radler.clangFormat.codeStyles

open class CppGoogleCodeStyle(name: String, id: String, namingSchemaIdOnBackend: String) :
  CppPredefinedCodeStyleBase(name, id, namingSchemaIdOnBackend) {

  constructor() : this("Google", "google", "Google")
}
