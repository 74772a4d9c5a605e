// Stand-in of the host platform: the data a component hands on, and the texts parts add to the About popup and to
// feedback (EPs com.intellij.aboutPopupDescriptionProvider, com.intellij.feedbackDescriptionProvider).
package com.intellij.ide

import com.intellij.idea.dataContext
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFrame
import java.awt.Component

class DataManager private constructor() {
  fun getDataContext(component: Component): DataContext = object : DataContext {
    private val frame = generateSequence(component) { it.parent }.filterIsInstance<IdeFrame>().firstOrNull()
    override fun <T> getData(key: com.intellij.openapi.actionSystem.DataKey<T>): T? = frame?.let { dataContext(it.project, null).getData(key) }
  }

  companion object {
    @JvmStatic
    fun getInstance(): DataManager = DataManager()
  }
}

interface AboutPopupDescriptionProvider {
  fun getDescription(): String?
}

interface FeedbackDescriptionProvider {
  suspend fun getDescription(project: Project?): String?
}
