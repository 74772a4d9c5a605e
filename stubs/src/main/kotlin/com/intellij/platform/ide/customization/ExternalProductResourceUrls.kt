// Stand-in of the host platform: the product's web addresses, an application service the product provides.
package com.intellij.platform.ide.customization

import com.intellij.util.Url

interface ExternalProductResourceUrls {
  val basePatchDownloadUrl: Url
  val baseWebHelpUrl: Url
  val productPageUrl: Url
  val gettingStartedPageUrl: Url
  val keyboardShortcutsPdfUrl: Url? get() = null
  val shortProductNameUsedInForms: String
  val youTubeChannelUrl: Url? get() = null
  val whatIsNewPageUrl: Url? get() = null
  val youtrackProjectId: String
}
