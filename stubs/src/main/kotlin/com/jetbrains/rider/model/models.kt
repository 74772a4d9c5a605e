// Stand-in of the protocol model: the models the C/C++ engine's backend serves, and the settings view's pages.
package com.jetbrains.rider.model

import com.intellij.idea.PluginHost
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.projectView.Backend
import com.jetbrains.rider.projectView.Solution
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class RadFormatterModel(backend: Backend) {
  val exportClangFormat: RdCall<Unit, String> = RdCall(backend, "radFormatterModel.exportClangFormat", String.serializer(), "")
}

@Serializable
data class RadEntryPointInfo(val startOffset: Int, val endOffset: Int, val nameOffset: Int)

@Serializable
data class RadResolveReferencesWorkAmountParams(val workAmount: Int)

@Serializable
data class RadResolveReferencesProgressParams(val processed: Int)

/**
 * In this stub each call is answered from the backend's properties file, or with false, an empty
 * list or an empty string when no answer is stored, whereas real protocol calls go to the running
 * backend.
 */
class RadSymbolsModel(backend: Backend) {
  val hasEntryPoints: RdCall<String, Boolean> = RdCall(backend, "radSymbolsModel.hasEntryPoints", Boolean.serializer(), false)
  val getEntryPoints: RdCall<String, List<RadEntryPointInfo>> =
    RdCall(backend, "radSymbolsModel.getEntryPoints", ListSerializer(RadEntryPointInfo.serializer()), emptyList())
  val notifyResolveReferencesWorkAmount = backend.endpoint("radSymbolsModel.notifyResolveReferencesWorkAmount", RadResolveReferencesWorkAmountParams.serializer())
  val notifyResolveReferencesProgress = backend.endpoint("radSymbolsModel.notifyResolveReferencesProgress", RadResolveReferencesProgressParams.serializer())
}

val Solution.radFormatterModel: RadFormatterModel get() = model()

val Solution.radSymbolsModel: RadSymbolsModel get() = model()

open class OptionsPageContentBase

/** The naming page: switching its schema is shown as `[settings] naming schema: <id>`. */
class CppNamingPageContent : OptionsPageContentBase() {
  val namingSchemaId: Signal<String> = Signal { PluginHost.show("settings", "naming schema: $it") }
}
