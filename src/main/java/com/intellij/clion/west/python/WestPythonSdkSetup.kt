/*
 * Binds a Python SDK to a module's facet, reusing an existing SDK if given, else setting up and
 * registering a detected one first.
 */
package com.intellij.clion.west.python

import com.intellij.openapi.application.writeAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.projectRoots.impl.SdkConfigurationUtil
import com.intellij.python.community.plugin.minor.facet.setSdkToFacet
import com.jetbrains.python.sdk.PyDetectedSdk
import com.jetbrains.python.sdk.associateWithModule
import com.jetbrains.python.sdk.basePath
import com.jetbrains.python.sdk.setupAssociated

/**
 * An existing SDK takes priority; when both are null, nothing happens.
 */
internal suspend fun setupSdkAndAssociate(existing: Sdk?, module: Module, sdk: PyDetectedSdk?, existingSdks: List<Sdk>) {
  if (existing != null) {
    existing.setSdkToFacet(module)
  }
  else if (sdk != null) {
    // Now setup SDK and associate it with the module
    sdk.setupAssociated(existingSdks, module.basePath).getOrNull()?.let { newSdk ->
      SdkConfigurationUtil.addSdk(newSdk)
      // Reached only when setup succeeded; a failed result becomes null and skips everything here.
      newSdk.associateWithModule(module, null)

      // SDK modifications are committed inside a write action.
      writeAction {
        newSdk.sdkModificator.commitChanges()
      }

      // The facet gets the SDK last, after registration and commit.
      newSdk.setSdkToFacet(module)
    }
  }
}
