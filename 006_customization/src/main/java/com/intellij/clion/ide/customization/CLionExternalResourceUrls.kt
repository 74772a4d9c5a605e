package com.intellij.clion.ide.customization

import com.intellij.platform.ide.impl.customization.BaseJetBrainsExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls

/**
 * Every member is a getter, so each read builds a fresh Url rather than caching one.
 */
class CLionExternalResourceUrls : BaseJetBrainsExternalProductResourceUrls() {
  /**
   * These strings go to newFromEncoded, so they must already be percent-encoded.
   */
  override val productPageUrl: Url get() = Urls.newFromEncoded("https://www.jetbrains.com/clion/")

  override val basePatchDownloadUrl: Url get() = Urls.newFromEncoded("https://download.jetbrains.com/cpp/")

  override val baseWebHelpUrl: Url get() = Urls.newFromEncoded("https://www.jetbrains.com/help/clion/")

  override val gettingStartedPageUrl: Url get() = Urls.newFromEncoded("https://www.jetbrains.com/clion/learning-center/")

  override val shortProductNameUsedInForms: String get() = "CLion"

  override val youtrackProjectId: String get() = "CPP"

  override val youTubeChannelUrl: Url get() = Urls.newFromEncoded("https://www.youtube.com/playlist?list=PLQ176FUIyIUZtuh8zmT0lmcjsImnrDSmG")
}
