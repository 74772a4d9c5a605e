// Stand-in of the host platform: the product's web addresses, an application service the product provides.
package com.intellij.platform.ide.customization

import com.intellij.util.Url

interface ExternalProductResourceUrls {
  val basePatchDownloadUrl: Url
  val baseWebHelpUrl: Url
  val productPageUrl: Url
  val gettingStartedPageUrl: Url
  val keyboardShortcutsPdfUrl: Url?
  val shortProductNameUsedInForms: String
  val youTubeChannelUrl: Url?
  val whatIsNewPageUrl: Url?
  val youtrackProjectId: String
}
