/*
 * Shows a project-root suggestion once per project after the CMake workspace is ready. It expands
 * the project view's module node and, when the folder holding .west differs from the CMake project
 * path, offers to switch the content root. Switching offers a rollback, and rolling back restores
 * the earlier root. Each tree listener is tied to its own Disposable, which it disposes on the
 * first matching insertion, so it reacts to one event and then stops.
 */
package com.intellij.clion.west

import com.intellij.clion.west.util.makeWestNotification
import com.intellij.ide.projectView.ProjectView
import com.intellij.ide.projectView.impl.ProjectViewImpl
import com.intellij.ide.projectView.impl.nodes.ProjectViewModuleNode
import com.intellij.ide.projectView.impl.nodes.PsiDirectoryNode
import com.intellij.ide.util.runOnceForProject
import com.intellij.notification.NotificationType
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.observable.util.addTreeModelListener
import com.intellij.openapi.progress.currentThreadCoroutineScope
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.guessProjectDir
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspaceInitializationUtil

import java.util.NoSuchElementException

import javax.swing.JTree
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * When the CMake project root differs from the West root folder (the folder which contains .west),
 * this activity suggests the user to change the project root folder to the West root folder.
 */
class CMakeWestChangeProjectRootActivity : ProjectActivity {
  override suspend fun execute(project: Project) {

    // Nothing runs until the CMake workspace is ready; the work is then launched in the plugin
    // scope service's coroutine scope.
    CMakeWorkspaceInitializationUtil.runAfterCMakeWorkspaceIsReady(project, WestPluginScopeService.getInstance(project)) {

      WestPluginScopeService.getInstance(project).coroutineScope.launch {
        if (project.isInitializedWestProject()) {
          // The string is the once-per-project key, so after one run the suggestion and expansion
          // are skipped on later openings; renaming the key makes them run again.
          project.runOnceForProject("CMakeWestChangeProjectRootActivity") {
            val westRoot = WestProjectPathService.getInstanceAsync(project).getDotWestParentPath() ?: return@runOnceForProject

            val westRootVirtualFile = VfsUtil.findFile(westRoot, false) ?: return@runOnceForProject
            val currentPath = CMakeWorkspace.getInstanceAsync(project).projectPath

            val currentProjectFileSystem = project.guessProjectDir()?.fileSystem
            // The current CMake path must resolve to a VirtualFile because the change action later
            // hands it to the rollback action; if it cannot be found, nothing is shown.
            val currentPathVirtual = currentProjectFileSystem?.findFileByPath(currentPath.toString())
                                     ?: return@runOnceForProject

            // Swing tree access and listener registration happen on the EDT.
            withContext(Dispatchers.EDT) {
              val tree = ProjectView.getInstance(project)?.currentProjectViewPane?.tree ?: return@withContext
              val disposable = Disposer.newDisposable(WestPluginScopeService.getInstanceAsync(project))
              // The listener is registered before the root is inspected, so a module node inserted
              // later is still expanded.
              tree.model.addTreeModelListener(disposable, TreeFileListenerWithModuleUpdate(project, disposable, tree))

              val root = tree.model.root as? DefaultMutableTreeNode ?: return@withContext
              // getFirstChild throws when the root has no children yet
              val projectRootCandidate = try {
                root.firstChild as? DefaultMutableTreeNode
              }
              catch (e: NoSuchElementException) {
                null
              } ?: return@withContext

              if (projectRootCandidate.userObject is ProjectViewModuleNode) tree.expandPath(TreePath(projectRootCandidate.path))
            }

            // The tree expansion above happens even when the paths are equal; only the
            // notification depends on this comparison.
            if (westRoot != currentPath) {
              makeWestNotification(
                project,
                CLionWestBundle.message("west.change.project.root.text", westRoot),
                NotificationType.INFORMATION,
                listOf(ChangeProjectRootAction(currentPathVirtual, westRootVirtualFile))
              )
            }
          }
        }
      }
    }
  }

  /**
   * Holds both roots so that, after switching, the notification can offer to go back to the
   * current one.
   */
  private class ChangeProjectRootAction(val currentProjectRoot: VirtualFile, val futureProjectRoot: VirtualFile)
    : DumbAwareAction(CLionWestBundle.message("west.change.project.root.action.name")) {
    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project ?: return

      currentThreadCoroutineScope().launch(Dispatchers.EDT) {
        val tree = ProjectView.getInstance(project)?.currentProjectViewPane?.tree
        val disposable = Disposer.newDisposable(WestPluginScopeService.getInstanceAsync(project))
        // The listener is added before the content root changes so it sees the new root's
        // directory node being inserted, then selects the previous root in the project view.
        tree?.model?.addTreeModelListener(disposable,
                                          TreeFileListenerWithFolderUpdate(project, disposable, futureProjectRoot, currentProjectRoot))

        val cmakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
        // The content root change runs as a write action on the EDT.
        edtWriteAction {
          cmakeWorkspace.changeContentRootBlocking(futureProjectRoot)
        }

        // The rollback action receives currentProjectRoot, the root that was in place before the
        // switch.
        makeWestNotification(project,
                             CLionWestBundle.message("west.change.project.root.rollback.text"),
                             NotificationType.INFORMATION,
                             listOf(RollbackProjectRootAction(currentProjectRoot)))
      }
    }
  }

  /**
   * Sets the content root to the VirtualFile it was built with, which ChangeProjectRootAction
   * passes as the previous root.
   */
  private class RollbackProjectRootAction(val futureProjectRoot: VirtualFile)
    : DumbAwareAction(CLionWestBundle.message("west.change.project.root.rollback.action.name")) {
    override fun actionPerformed(e: AnActionEvent) {
      val project = e.project ?: return

      currentThreadCoroutineScope().launch(Dispatchers.EDT) {
        val disposable = Disposer.newDisposable(WestPluginScopeService.getInstanceAsync(project))
        val tree = ProjectView.getInstance(project)?.currentProjectViewPane?.tree ?: return@launch
        // After rolling back, the module node is expanded once it reappears.
        tree.model.addTreeModelListener(disposable, TreeFileListenerWithModuleUpdate(project, disposable, tree))

        val cmakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
        edtWriteAction {
          cmakeWorkspace.changeContentRootBlocking(futureProjectRoot)
        }
      }
    }
  }

  /**
   * No-op defaults let listeners override only treeNodesInserted.
   */
  private interface DefaultTreeModelListener : TreeModelListener {
    override fun treeNodesChanged(event: TreeModelEvent) {}
    override fun treeNodesInserted(event: TreeModelEvent) {}
    override fun treeNodesRemoved(event: TreeModelEvent) {}
    override fun treeStructureChanged(event: TreeModelEvent) {}
  }

  private class TreeFileListenerWithFolderUpdate(val project: Project,
                                                 val disposable: Disposable,
                                                 val shouldAppearFile: VirtualFile,
                                                 val openFile: VirtualFile) : DefaultTreeModelListener {

    /**
     * Only PsiDirectoryNode entries whose file equals shouldAppearFile trigger a selection; other
     * inserted children are ignored.
     */
    override fun treeNodesInserted(event: TreeModelEvent) {
      for (candidate in event.children) {
        if (candidate is DefaultMutableTreeNode) {
          val directoryNode = candidate.userObject as? PsiDirectoryNode

          if (directoryNode?.virtualFile == shouldAppearFile) {
            // A ProjectView that is not a ProjectViewImpl yields null from the safe cast, and the
            // candidate is skipped without disposing the listener.
            val projectView = ProjectView.getInstance(project) as ProjectViewImpl? ?: continue

            // findDirectory and select run inside a read action, launched on the IO dispatcher
            // rather than inside the Swing event callback.
            WestPluginScopeService.getInstance(project).coroutineScope.launch(Dispatchers.IO) {
              readAction {
                val dir = PsiManager.getInstance(project).findDirectory(openFile)
                projectView.select(dir, openFile, true)
              }
            }

            // Disposing ends this listener's registration, so later insertions of the same node do
            // not select it again.
            Disposer.dispose(disposable)
          }
        }
      }
    }
  }

  private class TreeFileListenerWithModuleUpdate(val project: Project,
                                                 val disposable: Disposable,
                                                 val tree: JTree) : DefaultTreeModelListener {

    override fun treeNodesInserted(event: TreeModelEvent) {
      for (candidate in event.children) {
        if (candidate is DefaultMutableTreeNode && candidate.userObject is ProjectViewModuleNode) {
          val treePath = TreePath(candidate.path)

          // Expansion is launched as a separate EDT task instead of running inside the model
          // event.
          WestPluginScopeService.getInstance(project).coroutineScope.launch(Dispatchers.EDT) {
            tree.expandPath(treePath)
          }

          // Disposing the Disposable limits this listener to the first module-node insertion it
          // sees.
          Disposer.dispose(disposable)
        }
      }
    }
  }
}
