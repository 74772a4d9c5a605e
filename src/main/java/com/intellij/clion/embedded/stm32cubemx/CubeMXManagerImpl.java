/*
 * Tracks whether the project directory holds an STM32CubeMX .ioc setup and how its generated
 * .cproject relates to it, then publishes the status and target MCU on the project message bus
 * when they change. notifyPossibleCubeMXChanges subscribes to VFS events once it finds an .ioc
 * file among the directory's direct children. After that, each batch of .ioc or .cproject events
 * queues at most one pending doUpdateProjectStatus on the UI thread, guarded by
 * projectUpdateScheduled. That pass reads the .ioc properties and derives a CubeStatus from the
 * target toolchain and file modification times. It can also call
 * ConvertProjectAction.updateProject when CMakeLists.txt is missing or not newer than .cproject.
 */
package com.intellij.clion.embedded.stm32cubemx;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.io.FileUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.newvfs.BulkFileListener;
import com.intellij.openapi.vfs.newvfs.events.VFileEvent;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.MessageBusConnection;

import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.CoroutineScope;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CubeMXManagerImpl implements CubeMXManager, BulkFileListener, Disposable.Default {

    /**
     * Tolerance in seconds when comparing the .ioc file mtime with the generated project file mtime.
     */
    private static final int FILE_MTIME_TOLERANCE_S = 10;

    private static final Logger LOG = Logger.getInstance(CubeMXManagerImpl.class);

    private final Project myProject;

    private VirtualFile myProjectDir;
    private MessageBus myMessageBus;
    private MessageBusConnection myConnection;

    /**
     * Set while an update is queued or running and cleared in the finally block of
     * doUpdateProjectStatus, so a burst of VFS events collapses into one pass.
     */
    private final AtomicBoolean projectUpdateScheduled = new AtomicBoolean(false);

    /**
     * Stays BROKEN until the first status pass computes something else.
     */
    private volatile @NotNull CubeStatus myStatus = CubeStatus.BROKEN;
    private volatile @Nullable String myTargetMCU = null;
    private volatile boolean myUtilityRunning;

    private final CoroutineScope myScope;

    CubeMXManagerImpl(@NotNull Project project, @NotNull CoroutineScope cs) {
        myProject = project;
        myScope = cs;
    }

    @Override
    public void notifyPossibleCubeMXChanges() {
        // The bus is stored on every call. While no .ioc has been found the connection stays null,
        // so later calls repeat the directory check; once connected, they return here.
        myMessageBus = myProject.getMessageBus();
        if (myConnection != null) {
            return;
        }

        myProjectDir = ConvertProjectAction.getProjectDir(myProject);
        if (myProjectDir != null) {
            // Lists only the direct children of the directory through java.io; the result is null
            // if the path is not a readable directory.
            String[] projectRootFiles = VfsUtilCore.virtualToIoFile(myProjectDir).list();
            if (projectRootFiles != null && ContainerUtil.or(projectRootFiles, filename -> FileUtilRt.extensionEquals(filename, "ioc"))) {
                // The connection is bound to this Disposable, so disposing the manager also
                // disconnects it.
                myConnection = myMessageBus.connect(this);
                myConnection.subscribe(VirtualFileManager.VFS_CHANGES, this);

                myProject.putUserData(IS_CUBE_MX_PROJECT, true);
                scheduleProjectUpdate();
            }
        }
    }

    private void scheduleProjectUpdate() {
        // getAndSet returns the previous value, so only the caller that flips false to true queues
        // the update. Without a project directory nothing is queued.
        if (myProjectDir != null && !projectUpdateScheduled.getAndSet(true)) {
            ApplicationManager.getApplication().invokeLater(this::doUpdateProjectStatus);
        }
    }

    @Override
    public @NotNull CoroutineScope getCoroutineScope() {
        return myScope;
    }

    @Override
    public @NotNull CubeStatus getStatus() {
        return myStatus;
    }

    @Override
    public @Nullable String getTargetMCU() {
        return myTargetMCU;
    }

    @Override
    public void after(@NotNull List<? extends @NotNull VFileEvent> events) {
        for (VFileEvent event : events) {
            String path = event.getPath();
            // One matching event is enough because the update re-reads everything, so the loop
            // stops there.
            if (FileUtilRt.extensionEquals(path, "ioc") || StringUtil.endsWithIgnoreCase(path, "/.cproject")) {
                scheduleProjectUpdate();
                break;
            }
        }
    }

    private void doUpdateProjectStatus() {
        if (myProject.isDisposed()) return;
        try {
            VirtualFile iocFile = CubeMXManager.findIocFile(myProjectDir, false);
            CubeStatus newStatus = CubeStatus.BROKEN;
            String newTargetMCU = null;
            VirtualFile cProject = null;
            if (iocFile != null) {
                try {
                    // Any exception from loading or reading the properties is caught below.
                    // newStatus then stays BROKEN and newTargetMCU stays null, and this is
                    // published if it differs from the current values.
                    Properties properties = CubeMXManager.loadPropertiesFile(iocFile).get();
                    if (!properties.isEmpty()) {
                        // A missing key becomes an empty string, which falls through to
                        // WRONG_TARGET. Upper-casing with Locale.ROOT lets "stm32cubeide" match
                        // too.
                        String targetIde = properties.getProperty("ProjectManager.TargetToolchain", "").toUpperCase(Locale.ROOT);
                        if ("SW4STM32".equals(targetIde) || "STM32CUBEIDE".equals(targetIde)) {
                            cProject = myProjectDir.findChild(".cproject");
                            // If .cproject exists but is a directory, neither branch applies and
                            // the status stays BROKEN.
                            if (cProject == null) {
                                newStatus = CubeStatus.REQUIRES_GENERATION;
                            }
                            else if (!cProject.isDirectory()) {
                                // Example: .ioc modified at 1,000,005 ms and .cproject at
                                // 1,000,000 ms gives 1,000,005 <= 1,010,000, so OK; an .ioc 15 s
                                // newer gives OUTDATED.
                                if (notNewerThan(iocFile, cProject, FILE_MTIME_TOLERANCE_S)) {
                                    newStatus = CubeStatus.OK;
                                }
                                else {
                                    newStatus = CubeStatus.OUTDATED;
                                }
                            }
                        }
                        else if ("CMAKE".equals(targetIde) || targetIde.startsWith("EWARM")) {
                            newStatus = CubeStatus.NOT_CONVERTIBLE;
                        }
                        else {
                            newStatus = CubeStatus.WRONG_TARGET;
                        }
                        // The MCU name is recorded for every non-empty .ioc, whatever the
                        // toolchain.
                        newTargetMCU = properties.getProperty("Mcu.Name");
                    }
                }
                catch (Throwable e) {
                    LOG.warn("Cannot read " + iocFile.getPath(), e);
                }
            }
            else {
                // Without an .ioc file the status stays BROKEN and the project is no longer
                // flagged as a CubeMX project.
                myProject.putUserData(IS_CUBE_MX_PROJECT, false);
            }
            // Publishes only when the status or MCU actually changed; listeners are called
            // synchronously with this manager.
            if (!Objects.equals(myStatus, newStatus) || !Objects.equals(myTargetMCU, newTargetMCU)) {
                myStatus = newStatus;
                myTargetMCU = newTargetMCU;
                myMessageBus.syncPublisher(CubeMXManager.TOPIC).cubeMxStatusUpdated(this);
            }
            // The status check excludes a .cproject that is a directory, because that case leaves
            // the status BROKEN.
            if (cProject != null && (myStatus == CubeStatus.OK || myStatus == CubeStatus.OUTDATED)) {
                VirtualFile cmakeLists = myProjectDir.findChild("CMakeLists.txt");
                // Zero tolerance here: the update runs when CMakeLists.txt is missing or its mtime
                // is at or before that of .cproject.
                if (cmakeLists == null || notNewerThan(cmakeLists, cProject, 0)) {
                    ConvertProjectAction.updateProject(myProject, true);
                }
            }
        }
        finally {
            // Cleared even when the pass throws, so later file events can schedule again.
            projectUpdateScheduled.set(false);
        }
    }

    @Override
    public boolean isUtilityRunning() {
        return myUtilityRunning;
    }

    @Override
    public void cubeUtilityStatus(boolean running) {
        // Only real transitions are published, so repeated reports of the same state notify
        // nobody.
        if (running != myUtilityRunning) {
            myUtilityRunning = running;
            myMessageBus.syncPublisher(CubeMXManager.TOPIC).cubeMxStatusUpdated(this);
        }
    }

    @Override
    public @Nullable VirtualFile getProjectDir() {
        return myProjectDir;
    }

    private static boolean notNewerThan(VirtualFile fileA, VirtualFile fileB, int timeToleranceS) {
        // Both mtimes are in milliseconds; the tolerance is converted with a long multiplication,
        // e.g. 10 s becomes 10,000 ms.
        return VfsUtilCore.virtualToIoFile(fileA).lastModified() <= VfsUtilCore.virtualToIoFile(fileB).lastModified()  + timeToleranceS * 1000L;
    }
}
