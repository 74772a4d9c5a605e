// Stand-in of the host platform: how a language server's features are used; each feature's customizer, and the object
// that turns the feature off.
package com.intellij.platform.lsp.api.customization

open class LspCustomization {
  open val semanticTokensCustomizer: LspSemanticTokensCustomizer get() = LspSemanticTokensCustomizer()

  open val formattingCustomizer: LspFormattingCustomizer get() = LspFormattingCustomizer()

  open val optimizeImportsCustomizer: LspOptimizeImportsCustomizer get() = LspOptimizeImportsCustomizer()

  open val hoverCustomizer: LspHoverCustomizer get() = LspHoverCustomizer()

  open val foldingRangeCustomizer: LspFoldingRangeCustomizer get() = LspFoldingRangeCustomizer()

  open val inlayHintCustomizer: LspInlayHintCustomizer get() = LspInlayHintCustomizer()

  open val workspaceSymbolCustomizer: LspWorkspaceSymbolCustomizer get() = LspWorkspaceSymbolCustomizer()

  open val documentSymbolCustomizer: LspDocumentSymbolCustomizer get() = LspDocumentSymbolCustomizer()

  open val documentHighlightsCustomizer: LspDocumentHighlightsCustomizer get() = LspDocumentHighlightsCustomizer()

  open val signatureHelpCustomizer: LspSignatureHelpCustomizer get() = LspSignatureHelpCustomizer()

  open val selectionRangeCustomizer: LspSelectionRangeCustomizer get() = LspSelectionRangeCustomizer()

  open val codeLensCustomizer: LspCodeLensCustomizer get() = LspCodeLensCustomizer()

  /** The features that this customization turns off. */
  internal fun disabledFeatures(): List<String> = listOfNotNull(
    "semantic tokens".takeIf { semanticTokensCustomizer is LspSemanticTokensDisabled },
    "formatting".takeIf { formattingCustomizer is LspFormattingDisabled },
    "optimize imports".takeIf { optimizeImportsCustomizer is LspOptimizeImportsDisabled },
    "hover".takeIf { hoverCustomizer is LspHoverDisabled },
    "folding range".takeIf { foldingRangeCustomizer is LspFoldingRangeDisabled },
    "inlay hint".takeIf { inlayHintCustomizer is LspInlayHintDisabled },
    "workspace symbol".takeIf { workspaceSymbolCustomizer is LspWorkspaceSymbolDisabled },
    "document symbol".takeIf { documentSymbolCustomizer is LspDocumentSymbolDisabled },
    "document highlights".takeIf { documentHighlightsCustomizer is LspDocumentHighlightsDisabled },
    "signature help".takeIf { signatureHelpCustomizer is LspSignatureHelpDisabled },
    "selection range".takeIf { selectionRangeCustomizer is LspSelectionRangeDisabled },
    "code lens".takeIf { codeLensCustomizer is LspCodeLensDisabled },
  )
}

/**
 * The customizer classes have empty bodies in this stub, whereas the platform's customizers carry
 * overridable hooks for their feature. Here a customizer only counts by whether it is the matching
 * Disabled object.
 */
open class LspSemanticTokensCustomizer

object LspSemanticTokensDisabled : LspSemanticTokensCustomizer()

open class LspFormattingCustomizer

object LspFormattingDisabled : LspFormattingCustomizer()

open class LspOptimizeImportsCustomizer

object LspOptimizeImportsDisabled : LspOptimizeImportsCustomizer()

open class LspHoverCustomizer

object LspHoverDisabled : LspHoverCustomizer()

open class LspFoldingRangeCustomizer

object LspFoldingRangeDisabled : LspFoldingRangeCustomizer()

open class LspInlayHintCustomizer

object LspInlayHintDisabled : LspInlayHintCustomizer()

open class LspWorkspaceSymbolCustomizer

object LspWorkspaceSymbolDisabled : LspWorkspaceSymbolCustomizer()

open class LspDocumentSymbolCustomizer

object LspDocumentSymbolDisabled : LspDocumentSymbolCustomizer()

open class LspDocumentHighlightsCustomizer

object LspDocumentHighlightsDisabled : LspDocumentHighlightsCustomizer()

open class LspSignatureHelpCustomizer

object LspSignatureHelpDisabled : LspSignatureHelpCustomizer()

open class LspSelectionRangeCustomizer

object LspSelectionRangeDisabled : LspSelectionRangeCustomizer()

open class LspCodeLensCustomizer

object LspCodeLensDisabled : LspCodeLensCustomizer()
