/*
 * Records usage statistics for embedded tooling by logging events into one event log group. MCU
 * names are reduced to a family from a fixed prefix list, and GDB server command paths are reduced
 * to a GdbServerType, before either is logged. The string fields of the events only accept the
 * same family list plus "UNKNOWN", so values are normalised before logging. Static fields
 * initialise in textual order, so the arrays and GROUP must stay above the event definitions that
 * read them.
 */
package com.intellij.clion.embedded;

import com.intellij.clion.embedded.execution.wizard.GdbServerType;
import com.intellij.clion.embedded.stm32cubemx.CubeMXManager;
import com.intellij.internal.statistic.eventLog.EventLogGroup;
import com.intellij.internal.statistic.eventLog.events.EventFields;
import com.intellij.internal.statistic.eventLog.events.EventId;
import com.intellij.internal.statistic.eventLog.events.EventId1;
import com.intellij.internal.statistic.eventLog.events.EventId2;
import com.intellij.internal.statistic.eventLog.events.EventId3;
import com.intellij.internal.statistic.service.fus.collectors.CounterUsagesCollector;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmbeddedUsagesCollector extends CounterUsagesCollector {

  /**
   * Whole-name matches, checked before any fragment match, against the executable name with its
   * directory and extension removed.
   */
  private static final Pair<String, GdbServerType>[] KNOWN_GDBSERVERS_BY_NAME =
    ContainerUtil.ar(Pair.pair("gdbserver", GdbServerType.GDBSERVER),
                     Pair.pair("ssh", GdbServerType.SSH_TUNNEL),
                     Pair.pair("plink", GdbServerType.SSH_TUNNEL)
    );

  /**
   * Substring matches, tried in array order, where the first hit wins. For example,
   * "C:\tools\JLinkGDBServerCL.exe" becomes "jlinkgdbservercl", which contains "jlinkgdbserver"
   * and so maps to JLINK.
   */
  private static final Pair<String, GdbServerType>[] KNOWN_GDBSERVERS_BY_NAME_FRAGMENT =
    ContainerUtil.ar(Pair.pair("openocd", GdbServerType.OPENOCD),
                     Pair.pair("st-util", GdbServerType.STUTIL),
                     Pair.pair("jlinkgdbserver", GdbServerType.JLINK),
                     Pair.pair("st-link_gdbserver", GdbServerType.STLINK),
                     Pair.pair("qemu", GdbServerType.QEMU),
                     Pair.pair("pyocd", GdbServerType.PYOCD),
                     Pair.pair("pegdbserver_console", GdbServerType.PEMICRO),
                     Pair.pair("xmd", GdbServerType.XMD));

  /**
   * Matched as prefixes in array order, where the first hit wins, so longer prefixes must precede
   * shorter ones that share their start: "STM32L4R5ZI" must hit "STM32L4R" before "STM32L4". The
   * array also forms the allowed-value list of every MCU_NAME field.
   */
  private static final String[] KNOWN_MCU_FAMILIES = {
    "STM32C0",
    "STM32F0",
    "STM32F1",
    "STM32F2",
    "STM32F3",
    "STM32F4",
    "STM32F7",
    "STM32G0",
    "STM32G4",
    "STM32H5",
    "STM32H7",
    "STM32L0",
    "STM32L1",
    "STM32L4A",
    "STM32L4P",
    "STM32L4Q",
    "STM32L4R",
    "STM32L4S",
    "STM32L4",
    "STM32L5",
    "STM32MP1",
    "STM32N6",
    "STM32U0",
    "STM32U3",
    "STM32U5",
    "STM32WBA",
    "STM32WB0",
    "STM32WB1",
    "STM32WB3",
    "STM32WB5",
    "STM32WL",
    "UPDATE_FAILED"
  };

  private static final String MULTICONTEXT_DEFAULT = "PLAIN";

  private static final String[] KNOWN_MULTICONTEXT_VALUES = {"BOOT_FLASH", "TRUST_ZONE", "DUAL_CORE"};

  @NotNull
  private static String parseMcuFamily(String mcuName) {
    // Null yields "UNKNOWN", a value the MCU_NAME fields accept because it is appended to their
    // allowed lists.
    if (mcuName == null) return "UNKNOWN";
    // Upper-casing with the root locale makes matching case-insensitive, so "stm32f407vgtx" yields
    // "STM32F4".
    mcuName = mcuName.toUpperCase(Locale.ROOT);

    for (String tryFamily : KNOWN_MCU_FAMILIES) {
      if (mcuName.startsWith(tryFamily)) {
        return tryFamily;
      }
    }
    return "UNKNOWN";
  }

  public static void triggerStm32CubeMXParse(@NotNull Project project, @NotNull String mcuName, boolean automatic) {
    String mcuFamily = parseMcuFamily(mcuName);
    PROJECT_UPDATE.log(project, mcuFamily, automatic);
  }

  public static void triggerGdbServerRun(@NotNull Project project, @NotNull String gdbServer) {
    // Takes the later of the last '/' and the last '\' so both separator styles work. When neither
    // occurs the index stays -1, and substring(0) keeps the whole string.
    int anySlashIndex = gdbServer.lastIndexOf('/');
    anySlashIndex = Math.max(anySlashIndex, gdbServer.lastIndexOf('\\'));
    // strip the directory part, including the separator itself
    String pureName = FileUtil.getNameWithoutExtension(gdbServer.substring(anySlashIndex + 1)).toLowerCase(Locale.ROOT);

    // Lookup runs in three stages: an exact name, then a name fragment, then OTHER as the
    // fallback, so this event always logs a non-null type.
    GdbServerType serverType = null;
    for (Pair<String, GdbServerType> pair : KNOWN_GDBSERVERS_BY_NAME) {
      if (pair.first.equalsIgnoreCase(pureName)) {
        serverType = pair.second;
        break;
      }
    }
    if (serverType == null) {
      for (Pair<String, GdbServerType> pair : KNOWN_GDBSERVERS_BY_NAME_FRAGMENT) {
        if (pureName.contains(pair.first)) {
          serverType = pair.second;
          break;
        }
      }
    }
    if (serverType == null) {
      serverType = GdbServerType.OTHER;
    }
    CUSTOM_GDB_SERVER_STARTED.log(project, serverType);
  }

  /**
   * Every event below registers into this group, which therefore has to be initialised before
   * them.
   */
  private static final EventLogGroup GROUP = new EventLogGroup("cidr.embedded", 7);

  /**
   * The allowed values are the known families plus "UNKNOWN", which is exactly the set of values
   * parseMcuFamily can return.
   */
  private static final EventId2<String, Boolean> PROJECT_UPDATE = GROUP.registerEvent("STM32CUBEMX_PROJECT_UPDATE",
                                                                                         EventFields.String("MCU_NAME",
                                                                                                            ContainerUtil.append(
                                                                                                              Arrays.asList(
                                                                                                                KNOWN_MCU_FAMILIES),
                                                                                                              "UNKNOWN")),
                                                                                         EventFields.Boolean("AUTOMATIC"));

  /**
   * The enum is serialised through getFusName rather than through its constant name.
   */
  private static final EventId1<GdbServerType> CUSTOM_GDB_SERVER_STARTED = GROUP.registerEvent("CUSTOM_GDB_SERVER_STARTED",
                                                                                                    EventFields.Enum("SERVER_TYPE",
                                                                                                                     GdbServerType.class,
                                                                                                                     GdbServerType::getFusName));

  private static final EventId1<String> STM32CUBEMX_NEW_WIZARD_PROJECT =
    GROUP.registerEvent("STM32CUBEMX_NEW_WIZARD_PROJECT",
                        EventFields.String("MCU_NAME",
                                           ContainerUtil.append(
                                             Arrays.asList(KNOWN_MCU_FAMILIES),
                                             "UNKNOWN")));

  private static final EventId STM32CUBEMX_LAUNCHED_IN_WIZARD = GROUP.registerEvent("STM32CUBEMX_LAUNCHED_IN_WIZARD");

  /**
   * MULTICONTEXT accepts the three known values plus the default "PLAIN".
   */
  private static final EventId3<String, String, Boolean> STM32CUBEMX_PROJECT_OPENED =
    GROUP.registerEvent("STM32CUBEMX_PROJECT_OPENED",
                        EventFields.String("MCU_NAME",
                                           ContainerUtil.append(
                                             Arrays.asList(KNOWN_MCU_FAMILIES),
                                             "UNKNOWN")
                        ),
                        EventFields.String("MULTICONTEXT",
                                           ContainerUtil.append(
                                             Arrays.asList(KNOWN_MULTICONTEXT_VALUES),
                                             MULTICONTEXT_DEFAULT
                                           )),
                        EventFields.Boolean("LEGACY")
    );

  private static final EventId STARTED_EVENT = GROUP.registerEvent("gdbserver.wizard.started");

  /**
   * Logs the same enum through getFusName, under a different event and field name.
   */
  private static final EventId1<GdbServerType> RUN_CONFIG_CREATED_EVENT =
    GROUP.registerEvent("gdbserver.runconfig.created",
                        EventFields.Enum("gdbserverType", GdbServerType.class, GdbServerType::getFusName));

  /**
   * Exposes the shared group that holds all events registered above.
   */
  @Override
  public EventLogGroup getGroup() {
    return GROUP;
  }

  public static void logWizardStart(@Nullable Project project) {
    STARTED_EVENT.log(project);
  }

  public static void logWizardSuccess(@Nullable Project project, @NotNull GdbServerType type) {
    RUN_CONFIG_CREATED_EVENT.log(project, type);
  }

  public static void logNewStm32CubeMXProject(Project project) {
    // The project is dereferenced here, so it must not be null. A null target MCU from the manager
    // becomes "UNKNOWN" in parseMcuFamily.
    CubeMXManager manager = project.getService(CubeMXManager.class);
    String mcuName = manager.getTargetMCU();
    String mcuFamily = parseMcuFamily(mcuName);
    STM32CUBEMX_NEW_WIZARD_PROJECT.log(project, mcuFamily);
  }

  public static void logStm32CubeMXLaunchedFromWizard() {
    // Logs without a project, since the event carries no data.
    STM32CUBEMX_LAUNCHED_IN_WIZARD.log();
  }

  public static void logStm32CubeMXProjectOpened(@NotNull Project project,
                                                 @NotNull String mcuName,
                                                 @Nullable String multicontextType,
                                                 boolean legacy) {
    String mcuFamily = parseMcuFamily(mcuName);
    // Only null is replaced by the default. Any other caller string is logged as given, without
    // being checked against the allowed list.
    String multicontext = multicontextType != null ? multicontextType : MULTICONTEXT_DEFAULT;
    STM32CUBEMX_PROJECT_OPENED.log(project, mcuFamily, multicontext, legacy);
  }
}
