/*
 * Declares a provider subclass with no overrides, so all behavior comes from
 * WhatsNewInVisionContentProvider.
 */
package com.intellij.clion.ide.customization.backend

import com.intellij.platform.whatsNew.WhatsNewInVisionContentProvider

class CLionWhatsNewInVisionContentProvider : WhatsNewInVisionContentProvider()
