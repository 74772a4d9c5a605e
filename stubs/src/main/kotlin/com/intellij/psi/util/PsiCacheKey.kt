// Stand-in of the host platform: a value computed from a PSI file and kept on it until the file changes.
package com.intellij.psi.util

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

class PsiCacheKey<T, P : PsiFile> private constructor(name: String, private val function: (P) -> T) {
  private val key = Key.create<Pair<Long, T>>(name)

  fun getValue(file: P): T = getCachedValueOrNull(file) ?: function(file).also { file.putUserData(key, file.virtualFile.modificationStamp to it) }

  fun getCachedValueOrNull(file: P): T? = file.getUserData(key)?.takeIf { it.first == file.virtualFile.modificationStamp }?.second

  companion object {
    fun <T, P : PsiFile> create(name: String, function: (P) -> T): PsiCacheKey<T, P> = PsiCacheKey(name, function)
  }
}
