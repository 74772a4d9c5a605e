/*
 * Defines the project service contract for a CubeMX project: its status, target MCU, project
 * directory, and whether the external utility is running. Changes are announced on TOPIC, whose
 * listeners get the manager and read its state from it. Static helpers decide whether a project is
 * a CubeMX project, caching the answer in project user data. They also find the .ioc file in a
 * directory and parse a file as Java properties on a pooled thread.
 */
package com.intellij.clion.embedded.stm32cubemx;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.Topic;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Future;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CubeMXManager extends Disposable {
  void notifyPossibleCubeMXChanges();

  @NotNull
  CoroutineScope getCoroutineScope();

  /**
   * Listeners receive the manager itself rather than a status value, so each one reads getStatus,
   * getTargetMCU and isUtilityRunning at the time it is notified.
   */
  Topic<CubeStatusListener> TOPIC = Topic.create("STM32CubeMX Project Updates", CubeStatusListener.class);

  /**
   * Any status other than BROKEN counts as a CubeMX project. Otherwise the answer depends on
   * whether an .ioc file exists in the manager's directory, or in the guessed project directory
   * when the manager has none. Every path but the disposed one stores its result under
   * IS_CUBE_MX_PROJECT, and later calls return that stored value.
   */
  static boolean isCubeMXProject(@NotNull Project project) {
    if (project.isDisposed()) {
      return false;
    }
    // the result is cached in the project's user data
    Boolean isCubeMxProject = project.getUserData(IS_CUBE_MX_PROJECT);
    if (isCubeMxProject != null) {
      return isCubeMxProject;
    }
    CubeMXManager manager = project.getService(CubeMXManager.class);
    if (manager != null && manager.getStatus() != CubeStatus.BROKEN) {
      project.putUserData(IS_CUBE_MX_PROJECT, true);
      return true;
    }

    VirtualFile dir = null;
    if (manager != null) {
      dir = manager.getProjectDir();
    }
    if (dir == null) {
      dir = ProjectUtil.guessProjectDir(project);
    }
    if (dir == null) {
      project.putUserData(IS_CUBE_MX_PROJECT, false);
      return false;
    }
    boolean result = findIocFile(dir, false) != null;
    project.putUserData(IS_CUBE_MX_PROJECT, result);
    return result;
  }

  Key<Boolean> IS_CUBE_MX_PROJECT = Key.create("IS_CUBE_MX_PROJECT");

  @NotNull
  CubeStatus getStatus();

  @Nullable
  String getTargetMCU();

  boolean isUtilityRunning();

  void cubeUtilityStatus(boolean isRunning);

  @NotNull
  static Future<Properties> loadPropertiesFile(VirtualFile vf) {
    return ApplicationManager.getApplication().executeOnPooledThread(() -> {
      Properties properties = new Properties();
      try (InputStream stream = vf.getInputStream()) {
        properties.load(stream);
      }
      return properties;
    });
  }

  /**
   * For a directory named "blinky" it first looks for "blinky.ioc". If that is missing or is a
   * directory, it returns the first non-directory child whose extension equals "ioc" exactly, or
   * null if there is none. Only the named lookup refreshes the file system when refresh is true.
   */
  static @Nullable VirtualFile findIocFile(@NotNull VirtualFile projectDir, boolean refresh) {
    String projectName = projectDir.getName();
    String fileName = projectName + ".ioc";
    VirtualFile f = refresh ? VfsUtil.refreshAndFindChild(projectDir, fileName) : projectDir.findChild(fileName);
    if (f != null && !f.isDirectory()) {
      return f;
    }
    // fall back to any .ioc file in the directory
    return ContainerUtil.find(projectDir.getChildren(), v -> !v.isDirectory() && "ioc".equals(v.getExtension()));
  }

  @Nullable
  VirtualFile getProjectDir();

  /**
   * The file editor gives BROKEN an error and WRONG_TARGET, REQUIRES_GENERATION and OUTDATED a
   * warning. It treats OK and NOT_CONVERTIBLE alike, showing no status.
   */
  enum CubeStatus {
    BROKEN,
    WRONG_TARGET,
    REQUIRES_GENERATION,
    OUTDATED,
    OK, NOT_CONVERTIBLE
  }

  interface CubeStatusListener {
    void cubeMxStatusUpdated(@NotNull CubeMXManager manager);
  }
}
