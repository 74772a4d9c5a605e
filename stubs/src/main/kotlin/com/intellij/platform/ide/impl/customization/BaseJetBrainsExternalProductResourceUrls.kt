// Stand-in of the host platform: the base of product URLs that live under the maker's web site.
package com.intellij.platform.ide.impl.customization

import com.intellij.platform.ide.customization.ExternalProductResourceUrls
import com.intellij.util.Url
import com.intellij.util.Urls

abstract class BaseJetBrainsExternalProductResourceUrls : ExternalProductResourceUrls {
  open val baseWebSiteUrl: Url
    get() = Urls.newFromEncoded("https://www.jetbrains.com/")
}
