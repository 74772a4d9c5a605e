// Stand-in of the host platform: marks code that must not run on the UI thread.
package com.intellij.util.concurrency.annotations

@Target(AnnotationTarget.FUNCTION)
annotation class RequiresBackgroundThread
