/*
 * Answers true to the thin-client identifier-highlighting unsuppress query for every client
 * session, whatever that session holds.
 */
package com.intellij.clion.radler.frontend.split.identifierHighlighting

import com.intellij.openapi.client.ClientAppSession
import com.intellij.platform.identifiers.highlighting.frontend.split.ThinIdentifierHighlightingUnsuppressor

class RadIdentifierHighlightingUnsuppressor : ThinIdentifierHighlightingUnsuppressor {
  override fun unsuppress(session: ClientAppSession): Boolean = true
}
