// Stand-in of the host platform: views of observable properties, and listeners that leave with a disposable.
package com.intellij.openapi.observable.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.util.Disposer
import javax.swing.event.TreeModelListener
import javax.swing.tree.TreeModel

/** The property seen through [map]; setting it sets this one to [backwardMap] of the value. */
fun <T, R> ObservableMutableProperty<T>.transform(map: (T) -> R, backwardMap: (R) -> T): ObservableMutableProperty<R> =
  object : ObservableMutableProperty<R> {
    override fun get(): R = map(this@transform.get())

    override fun set(value: R) = this@transform.set(backwardMap(value))

    override fun afterChange(listener: (R) -> Unit) = this@transform.afterChange { listener(map(it)) }
  }

fun TreeModel.addTreeModelListener(parentDisposable: Disposable, listener: TreeModelListener) {
  addTreeModelListener(listener)
  Disposer.register(parentDisposable) { removeTreeModelListener(listener) }
}
