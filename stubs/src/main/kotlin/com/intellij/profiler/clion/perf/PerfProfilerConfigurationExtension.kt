// Stand-in of the host platform: the perf profiler's side of C/C++ run configurations.
package com.intellij.profiler.clion.perf

import com.intellij.profiler.clion.ProfilerConfigurationExtension
import com.intellij.profiler.clion.ProfilerRunChecker

class PerfProfilerConfigurationExtension : ProfilerConfigurationExtension(ProfilerRunChecker::isPerfProfilerCanBeUsed)
