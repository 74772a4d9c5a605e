/*
 * Hooks into CMake reload to pass the automoc JSON option to CMake. This happens only when a
 * registry flag is on, the current Qt profile has a QML path, the QML automoc-JSON setting is on
 * for that profile, and the user has not already set the variable. Nothing runs before generation;
 * all the work happens in modifyParameters.
 */
package com.intellij.clion.lang.qml.cmake;

import com.intellij.lang.qml.settings.QmlSettings;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.qt.common.settings.QtSettings;
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep;
import com.jetbrains.cidr.cpp.cmake.model.CMakeGeneratorUtils;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Adds `-DCMAKE_AUTOMOC_MOC_OPTIONS=--output-json` option within CMake reload
 */
public class QmlCMakeRunnerStep implements CMakeRunnerStep {

  /**
   * True only when both settings of the current Qt profile agree: the QML path is non-empty and
   * automoc JSON is turned on.
   */
  private static boolean hasQmlPathAndNeedToEnableAutomocJson(@NotNull Project project) {
    var qtSettings = QtSettings.getInstance(project);
    var qmlSettings = QmlSettings.getInstance(project);
    var profile = qtSettings.getCurrentProfile();

    return !qtSettings.getQmlPath(profile).isEmpty() && qmlSettings.getAutomocJson(profile);
  }

  @Override
  public void beforeGeneration(@NotNull Project project, @NotNull Parameters parameters) { }

  @Override
  public @NotNull Parameters modifyParameters(@NotNull Project project, @NotNull Parameters parameters) {
    // With this registry flag off, the parameters are returned exactly as received.
    if (!Registry.is("com.intellij.clion.lang.qml.cmake.reload.notification")) {
      return parameters;
    }

    if (hasQmlPathAndNeedToEnableAutomocJson(project)) {
      // Edits a copy, so the incoming argument list stays untouched and the copy becomes the
      // argument list of the new Parameters.
      var currentParams = new ArrayList<>(parameters.getParameters());

      // A user's own CMAKE_AUTOMOC_MOC_OPTIONS wins, and nothing is appended.
      if (CMakeGeneratorUtils.hasUserSpecifiedCMakeVariable(currentParams, "CMAKE_AUTOMOC_MOC_OPTIONS")) {
        return parameters;
      }

      final var automocVariable = "CMAKE_AUTOMOC_MOC_OPTIONS=--output-json";
      currentParams.add("-D" + automocVariable);
      // Every field except the argument list is copied unchanged; for example, arguments [-G,
      // Ninja] become [-G, Ninja, -DCMAKE_AUTOMOC_MOC_OPTIONS=--output-json].
      return new Parameters(parameters.getEnvironment(),
                            parameters.getProjectDir(),
                            parameters.getOutputDir(),
                            currentParams,
                            parameters.isPassSystemEnvironment(),
                            parameters.getAdditionalEnvironment(),
                            parameters.getListener(),
                            parameters.isUseSBSyntax());
    }

    return parameters;
  }
}
