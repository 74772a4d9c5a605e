package com.intellij.clion.ide.core;

import com.intellij.ide.ApplicationInitializedListenerJavaShim;
import com.intellij.ide.RecentProjectsManagerBase;
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsConfigurable;

// Users that already have recent projects are treated as having done the initial toolchain configuration
final class CLionInitialConfigurator extends ApplicationInitializedListenerJavaShim {
  @Override
  public void componentsInitialized() {
    RecentProjectsManagerBase recentManager = RecentProjectsManagerBase.getInstanceEx();
    // An empty recent-projects list means a first run, so the toolchain setup is left pending; any
    // recorded path skips it.
    if (!recentManager.getRecentPaths().isEmpty()) {
      CPPToolchainsConfigurable.markHadInitialConfiguration();
    }
  }
}
