package com.intellij.clion.langSwitcher

import com.intellij.openapi.components.service

/**
 * The C/C++ language engine. Radler is the new engine, shown to users as Nova.
 */
enum class CLionLanguagePluginKind {
  Classic, Radler;

  companion object {
    /**
     * The engine of this run. It is read once from the advanced setting, so a switch shows after a restart.
     */
    @JvmStatic
    fun current(): CLionLanguagePluginKind = service<CLionLanguagePluginSwitcherService>().currentKind

    @JvmStatic
    fun isCurrentNova(): Boolean = current() == Radler

    @JvmStatic
    fun isCurrentClassic(): Boolean = current() == Classic
  }
}
