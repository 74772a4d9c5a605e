package com.intellij.clion.west.ui

import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.ui.HyperlinkLabel
import com.intellij.ui.components.JBTextField
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.bindText

/**
 * The value the form shows: a blank one stands for [default].
 */
fun normalize(value: String, default: String): String = value.ifBlank { default }

/**
 * The value the form keeps: [default] is kept as an empty string.
 */
fun denormalize(value: String, default: String): String = if (value == default) "" else value

/**
 * Binds the field to [property], which holds an empty string for [default]; the empty field shows
 * [default] in grey.
 */
fun <T : JBTextField> Cell<T>.bindTextWithDefault(property: ObservableMutableProperty<String>, default: String): Cell<T> =
  bindText(property).also { it.component.emptyText.text = default }

fun Cell<HyperlinkLabel>.bindLoadingStatus(property: ObservableProperty<WestBoardsComboBox.LoadingStatus>): Cell<HyperlinkLabel> = also {
  property.afterChange { status ->
    component.text = status.text
    component.icon = status.icon
  }
}
