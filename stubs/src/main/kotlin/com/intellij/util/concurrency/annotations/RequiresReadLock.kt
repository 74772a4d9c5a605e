// Stand-in of the host platform: marks code that must run under the read lock.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class RequiresReadLock
