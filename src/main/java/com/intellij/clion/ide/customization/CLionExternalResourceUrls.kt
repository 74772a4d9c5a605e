/*
 * Supplies the product's web addresses by overriding the properties of the platform's base
 * resource-URL class. Most pages are resolved as paths against the inherited website base, while
 * patch downloads and the video channel use fixed absolute addresses. The getters rebuild their
 * value on every read.
 */
package com.intellij.clion.ide.customization

import com.intellij.openapi.util.SystemInfo
import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls

class CLionExternalResourceUrls : BaseJetBrainsExternalProductResourceUrls() {
  override val basePatchDownloadUrl: Url
    get() = Urls.newFromEncoded("https://download.jetbrains.com/cpp/")
  override val baseWebHelpUrl: Url
    get() = baseWebSiteUrl.resolve("help/clion/")
  override val productPageUrl: Url
    get() =  baseWebSiteUrl.resolve("clion/")
  override val gettingStartedPageUrl: Url
    get() = baseWebSiteUrl.resolve("clion/learning-center/")
  override val keyboardShortcutsPdfUrl: Url
    get() {
      // On macOS a separate card is chosen, so the file name ends in _Mac.pdf; other systems get
      // the name without a suffix.
      val suffix = if (SystemInfo.isMac) "_Mac" else ""
      return baseWebSiteUrl.resolve("clion/documentation/docs/CLion_ReferenceCard$suffix.pdf")
    }
  override val shortProductNameUsedInForms: String
    get() = "CLion"
  override val youTubeChannelUrl: Url
    get() = Urls.newFromEncoded("https://www.youtube.com/playlist?list=PLQ176FUIyIUZtuh8zmT0lmcjsImnrDSmG")
  /**
   * A stored null means no what's-new page address is given.
   */
  override val whatIsNewPageUrl: Url? = null

  override val youtrackProjectId: String
    get() = "CPP"
}
