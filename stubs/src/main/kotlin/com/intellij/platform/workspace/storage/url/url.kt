// Stand-in of the host platform: file URLs as the workspace model stores them.
package com.intellij.platform.workspace.storage.url

data class VirtualFileUrl(val url: String)
