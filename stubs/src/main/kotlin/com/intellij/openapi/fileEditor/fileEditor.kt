// Stand-in of the host platform: editors. There is no display: opening an editor prints `[editor] <path>`.
package com.intellij.openapi.fileEditor

/** An editor of a file, as the host hands it to banners. */
interface FileEditor
