// Stand-in of the host platform: lets a client session show identifier highlighting
// (EP com.intellij.thinIdentifierHighlightingUnsuppressor).
package com.intellij.platform.identifiers.highlighting.frontend.split

import com.intellij.openapi.client.ClientAppSession

interface ThinIdentifierHighlightingUnsuppressor {
  fun unsuppress(session: ClientAppSession): Boolean
}
