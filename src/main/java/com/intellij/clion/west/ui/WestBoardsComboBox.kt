/*
 * Keeps an editable board list in step with the toolchain and West executable properties, since a
 * change to either calls load. load runs the board query on the project coroutine scope and swaps
 * in a new model on the EDT. The shared requested pair skips reloads for an unchanged pair and
 * lets a late result be dropped. Progress and outcome go out through loadingStatus.
 */
package com.intellij.clion.west.ui

import com.intellij.clion.west.CLionWestBundle
import com.intellij.clion.west.WestRunner
import com.intellij.openapi.application.EDT
import com.intellij.openapi.observable.properties.ObservableMutableProperty
import com.intellij.openapi.observable.properties.ObservableProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.AnimatedIcon
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.swing.DefaultComboBoxModel
import javax.swing.Icon

/**
 * Editable board combo box, filled from `west boards` whenever the toolchain or the West executable
 * changes; the typed or chosen board is kept across reloads.
 */
class WestBoardsComboBox(
  private val project: Project,
  initialBoard: String,
  private val toolchainProperty: ObservableProperty<CPPToolchains.Toolchain?>,
  private val westExecutableProperty: ObservableProperty<String>,
  private val loadingStatus: ObservableMutableProperty<LoadingStatus>,
) : ComboBox<String>() {
  data class LoadingStatus(val icon: Icon?, val text: String)

  /**
   * Null until the first load, so the first non-null toolchain always starts a query.
   */
  @Volatile
  private var requested: Pair<String, String>? = null

  init {
    isEditable = true
    selectedItem = initialBoard
    toolchainProperty.afterChange { load() }
    westExecutableProperty.afterChange { load() }
  }

  private fun load() {
    // With no toolchain, requested is left as it was, so returning later to the same toolchain and
    // executable does not query again.
    val toolchain = toolchainProperty.get() ?: return
    val request = toolchain.name to westExecutableProperty.get()
    // The same toolchain and executable give the same boards, so only a new pair loads again.
    if (request == requested) return
    requested = request
    loadingStatus.set(LoadingStatus(AnimatedIcon.Default(), CLionWestBundle.message("settings.west.board.loading")))
    project.coroutineScope.launch {
      val boards = runCatching { WestRunner.extractWestBoards(project, CPPEnvironment(toolchain), request.second) }
      withContext(Dispatchers.EDT) {
        // Drops a stale result: if toolchain A's query finishes after B was requested, requested
        // holds B's pair and A's boards are ignored.
        if (requested != request) return@withContext
        boards.onSuccess {
          // The selection is read before the swap because a new DefaultComboBoxModel selects its
          // first board. Restoring it keeps a typed board that is not in the list.
          val board = selectedItem
          model = DefaultComboBoxModel(it.toTypedArray())
          selectedItem = board
          loadingStatus.set(LoadingStatus(null, CLionWestBundle.message("settings.west.board.loaded", it.size)))
        }.onFailure {
          loadingStatus.set(LoadingStatus(null, CLionWestBundle.message("settings.west.board.failed", it.message.orEmpty())))
        }
      }
    }
  }
}
