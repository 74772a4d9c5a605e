/*
 * Mirrors the project's C/C++ properties file into two places: a CCppWorkspaceEntity in the
 * workspace model, and a set of OCWorkspace resolve configurations registered under MODEL_KEY.
 * start() does one of two things. If integration is disabled, it removes that state. Otherwise it
 * subscribes listeners for file changes, workspace state, toolchain changes and module imports,
 * all of which call update(). Each update resolves the properties into a copied entity storage,
 * builds configurations from that entity, gathers compiler info, and then commits storage and
 * model together. Problems found along the way are emitted into a replayed flow, debounced, and
 * handed to OpenFolderNotifier; firstUpdateIndicator completes once the first attempt finishes.
 */
package com.intellij.clion.openfolder.workspace

import com.intellij.clion.openfolder.CCppPropertiesOptions
import com.intellij.clion.openfolder.CLionOpenFolderBundle
import com.intellij.clion.openfolder.C_CPP_PROPERTIES_FILE_NAME
import com.intellij.clion.openfolder.diagnostics.CompilerInfoProblem
import com.intellij.clion.openfolder.diagnostics.DiagnosticsError
import com.intellij.clion.openfolder.diagnostics.LimitedRemoteToolchainFunctionalityProblem
import com.intellij.clion.openfolder.diagnostics.MacFrameworkUsageWithIncorrectToolchain
import com.intellij.clion.openfolder.diagnostics.OpenFolderNotifier
import com.intellij.clion.openfolder.diagnostics.ProblemSet
import com.intellij.clion.openfolder.diagnostics.ProblemSetBuilder
import com.intellij.clion.openfolder.diagnostics.UnsupportedRemoteDefaultToolchainProblem
import com.intellij.clion.openfolder.fus.CCppPropertiesStatisticsCollector
import com.intellij.clion.openfolder.isValidCCppPropertiesFile
import com.intellij.clion.openfolder.json.CCppProperties
import com.intellij.clion.openfolder.json.CCppPropertiesResolver
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCopyEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.platform.backend.workspace.WorkspaceModel
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.workspace.storage.MutableEntityStorage
import com.intellij.platform.workspace.storage.toBuilder
import com.intellij.util.containers.FileCollectionFactory
import com.intellij.util.containers.MultiMap
import com.intellij.util.system.OS
import com.jetbrains.cidr.ReactiveBulkFileListener
import com.jetbrains.cidr.coroutines.PreemptiveCoroutineScope
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.cpp.toolchains.CPPToolSet
import com.jetbrains.cidr.cpp.toolchains.CPPToolchains
import com.jetbrains.cidr.cpp.toolchains.CPPToolchainsListener
import com.jetbrains.cidr.cpp.toolchains.project.OCResolveConfigurationToolchainProvider
import com.jetbrains.cidr.external.system.service.ExternalModuleImportListener
import com.jetbrains.cidr.lang.CLanguageKind
import com.jetbrains.cidr.lang.OCLanguageKind
import com.jetbrains.cidr.lang.OCLanguageStandard
import com.jetbrains.cidr.lang.toolchains.CidrCompilerSwitches
import com.jetbrains.cidr.lang.toolchains.CidrSwitchBuilder
import com.jetbrains.cidr.lang.workspace.OCCompilerSettings
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.cidr.lang.workspace.OCWorkspaceImpl
import com.jetbrains.cidr.lang.workspace.OCWorkspaceInitializationUtil
import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache
import com.jetbrains.cidr.lang.workspace.compiler.OCCompilerKind
import com.jetbrains.cidr.lang.workspace.headerRoots.HeadersSearchPath
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.project.workspace.CidrWorkspaceInstantaneousStateChangeListener
import com.jetbrains.cidr.system.MappedHost
import java.io.File
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.name
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus
import org.jetbrains.annotations.TestOnly
import org.jetbrains.annotations.VisibleForTesting

/**
 * Project-level service. The injected scope is the parent of updateScope, of every message bus
 * connection made in start(), and of firstUpdateIndicator's job, so all of them end with it.
 */
@Service(Service.Level.PROJECT)
class CCppPropertiesService(private val project: Project,
                            private val scope: CoroutineScope) : Disposable.Default {

    /**
     * Runs on the service's own scope. It turns bulk VFS events into two canonical path sets and
     * passes them to updateIfNeeded.
     */
    private class FileWatcher(private val project: Project, disposable: Disposable) : ReactiveBulkFileListener(
        scope = project.service<CCppPropertiesService>().scope, disposable = disposable
    ) {
        /**
         * There are two triggers. First, a changed or created/deleted path named
         * C_CPP_PROPERTIES_FILE_NAME that isValidCCppPropertiesFile accepts for the workspace
         * directory forces a full reload. Second, for recursive include paths of the committed
         * entity, only structural changes count, because editing a header's content does not
         * change which directories a recursive path expands to. Every reload clears
         * includedHeadersCache first, so recursive paths are expanded again instead of being
         * served from the cache.
         */
        private suspend fun updateIfNeeded(changedFiles: Set<Path>, structureChanged: Set<Path>) {
            val ccppPropertiesService = project.serviceAsync<CCppPropertiesService>()

            // If the workspace directory has no VirtualFile, the properties-file check is skipped
            // and only the include-path check below runs.
            VirtualFileManager.getInstance().findFileByNioPath(ccppPropertiesService.resolver.getWorkspaceDirectory())?.let {
                val needReload = (structureChanged + changedFiles).any { file ->
                    file.name == C_CPP_PROPERTIES_FILE_NAME && isValidCCppPropertiesFile(
                        file = file, projectDir = it.toNioPath()
                    )
                }
                if (needReload) {
                    ccppPropertiesService.includedHeadersCache.clear()
                    ccppPropertiesService.update()
                    // A full update already re-expands every include path, so the include-path
                    // loop is not needed after it.
                    return
                }
            }

            // With no committed entity there are no include paths to watch.
            val entity = ccppPropertiesService.properties ?: return
            entity.configuration?.includePath?.forEach { includePath ->
                val convertedPath = ccppPropertiesService.resolver.convertIncludePath(includePath)
                val globPattern = FileSystems.getDefault().getPathMatcher("glob:" + convertedPath.path)
                val rootGlobPattern = if (convertedPath.path.endsWith("**")) {
                    FileSystems.getDefault().getPathMatcher("glob:" + convertedPath.path.removeSuffix("**"))
                } else null
                // Non-recursive include paths never trigger a reload here; resolveIncludedHeaders
                // does not cache them, so the next update picks them up anyway.
                if (convertedPath.isRecursive) {
                    val needReload = structureChanged.any { globPattern.matches(it) || rootGlobPattern?.matches(it) == true }
                    if (needReload) {
                        ccppPropertiesService.includedHeadersCache.clear()
                        ccppPropertiesService.update()
                    }
                }
            }
        }

        /**
         * Renames and moves add both the old and the new path, so a file leaving or entering an
         * include root both count. A copy is recorded at newParent/newChildName. Property changes
         * other than renames, and any other event type, are ignored.
         */
        override suspend fun processEventsInBackground(events: List<VFileEvent>) {
            // Canonical path sets collapse duplicate paths reported by several events in one
            // batch.
            val changedFiles = FileCollectionFactory.createCanonicalPathSet()
            val structureChanged = FileCollectionFactory.createCanonicalPathSet()
            events.forEach { event ->
                when (event) {
                    is VFileContentChangeEvent -> changedFiles.add(Paths.get(event.path))
                    is VFileCreateEvent, is VFileDeleteEvent -> structureChanged.add(Paths.get(event.path))
                    is VFilePropertyChangeEvent -> {
                        if (event.isRename) {
                            structureChanged.add(Paths.get(event.oldPath))
                            structureChanged.add(Paths.get(event.file.path))
                        }
                    }
                    is VFileMoveEvent -> {
                        structureChanged.add(Paths.get(event.oldPath))
                        structureChanged.add(Paths.get(event.newPath))
                    }
                    is VFileCopyEvent -> structureChanged.add(Paths.get(event.newParent.path).resolve(event.newChildName))
                }
            }
            updateIfNeeded(changedFiles, structureChanged)
        }
    }

    /**
     * Both update() and the disabled-integration cleanup in start() launch through
     * launchCancelling on this scope.
     */
    private val updateScope = PreemptiveCoroutineScope("CCppPropertiesService - update", scope)
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never suspends or fails; only the newest ProblemSet
     * is kept for the debounced collector started in start().
     */
    private val notifyProblems = MutableSharedFlow<ProblemSet>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    internal val resolver = CCppPropertiesResolver(project)

    val workingDirectory: Path
        get() = resolver.getWorkspaceDirectory()

    /**
     * Reads the committed snapshot, so during a running update it still returns the entity from
     * the previous commit, not the builder's pending version.
     */
    val properties: CCppWorkspaceEntity?
        get() = WorkspaceModel.getInstance(project).getCCppWorkspaceEntity()

    /**
     * Only configurations registered under MODEL_KEY, i.e. those this service committed;
     * applyCCppProperties uses it to exclude them from merging.
     */
    val configurations: List<OCResolveConfiguration>
        get() = OCWorkspace.getInstance(project).getConfigurations(MODEL_KEY)

    @TestOnly
    suspend fun awaitFirstUpdate() = firstUpdateIndicator.await()

    /**
     * Becomes true after the first update() attempt that ends in success, a DiagnosticsError or
     * any other non-cancellation error; a cancelled attempt does not complete it.
     */
    val isFirstlyUpdated: Boolean
        get() = firstUpdateIndicator.isCompleted

    /**
     * Any instantaneous change of a CIDR workspace reruns update(), since merged configurations
     * are derived from the other workspaces' configurations.
     */
    private class CidrWorkspaceWatcher(private val project: Project) : CidrWorkspaceInstantaneousStateChangeListener {
        override fun workspaceInstantaneousStateChanged() {
            project.service<CCppPropertiesService>().update()
        }
    }

    /**
     * Reacts only in non-merge mode, the only mode that records lastUsedDefaultToolchainName.
     */
    private class DefaultToolchainListener(private val project: Project) : CPPToolchainsListener {
        override fun toolchainCMakeEnvironmentChanged(toolchains: Set<CPPToolchains.Toolchain>) {
            val ccppPropertiesService = project.service<CCppPropertiesService>()
            val defaultToolchain = CPPToolchains.getInstance().defaultToolchain

            // Example: the recorded name is "A" and the new default toolchain is "B", so the test
            // passes; it also passes when the default toolchain itself is among the changed ones.
            if (defaultToolchain?.name != ccppPropertiesService.properties?.lastUsedDefaultToolchainName
                || toolchains.contains(defaultToolchain)) {
                // Returns unless merge is exactly false: merge true returns, and so does a null
                // value from a missing entity or configuration.
                if (ccppPropertiesService.properties?.configuration?.merge != false) return
                project.service<CCppPropertiesService>().update()
            }
        }
    }

    private class ExternalModuleImportWatcher(private val project: Project) : ExternalModuleImportListener {
        override fun onModulesImported(importedProject: Project) {
            project.service<CCppPropertiesService>().update()
        }
    }

    /**
     * Keyed by a converted recursive include path; values are that path's expansion from
     * resolveRecursivePaths. Entries persist across updates until FileWatcher clears the map.
     */
    private val includedHeadersCache = ConcurrentHashMap<HeadersSearchPath, List<HeadersSearchPath>>()

    /**
     * Parented to the service scope's job, so awaitFirstUpdate() ends with cancellation if the
     * service scope is cancelled before any update completes.
     */
    private val firstUpdateIndicator = CompletableDeferred<Unit>(parent = scope.coroutineContext[Job])

    internal fun start() {
        if (!CCppPropertiesOptions.integrationEnabled) {
            // With the integration disabled, the stored entity is removed and this model's
            // configurations are cleared. If there are no configurations under MODEL_KEY, only the
            // entity removal in the builder is committed.
            updateScope.launchCancelling {
                var model: OCWorkspace.ModifiableModel? = null
                try {
                    // Removal is only staged in this builder; it reaches the workspace model
                    // through commitCCppConfiguration or commitChanges.
                    val snapshot = project.serviceAsync<WorkspaceModel>().currentSnapshot.toBuilder()
                    snapshot.getCCppWorkspaceEntity()?.let { snapshot.removeEntity(it) }
                    // OCWorkspace configurations must not be read before its initialization has
                    // finished.
                    OCWorkspaceInitializationUtil.awaitOCWorkspaceInitialization(project)
                    val configurations = OCWorkspace.getInstance(project).getConfigurations(MODEL_KEY)
                    if (configurations.isEmpty()) return@launchCancelling commitCCppConfiguration(snapshot, null)

                    // removing all the configurations
                    model = updateOCWorkspaceModel(diagnostics = ProblemSetBuilder(), entity = null, builder = snapshot)
                    commitChanges(model, snapshot)
                }
                catch (e : Throwable) {
                    // A model that was obtained but not committed is disposed before rethrowing,
                    // so it does not outlive the failed attempt.
                    model?.let { Disposer.dispose(it) }
                    throw e
                }
            }
            return
        }

        // Updates finishing within 500 ms of each other produce one notification carrying the last
        // ProblemSet; collectLatest cancels a notification still in progress when a newer set
        // arrives.
        scope.launch { notifyProblems.debounce(500.milliseconds).collectLatest(problemsCollector(this@CCppPropertiesService)) }
        // The service is the disposable for FileWatcher, and each connection is tied to scope, so
        // listeners stop when the service is disposed.
        project.messageBus.connect(scope).subscribe(VirtualFileManager.VFS_CHANGES_BG, FileWatcher(project, this@CCppPropertiesService))
        project.messageBus.connect(scope).subscribe(CidrWorkspaceInstantaneousStateChangeListener.TOPIC, CidrWorkspaceWatcher(project))
        project.messageBus.connect(scope).subscribe(CPPToolchainsListener.TOPIC, DefaultToolchainListener(project))
        project.messageBus.connect(scope).subscribe(ExternalModuleImportListener.TOPIC, ExternalModuleImportWatcher(project))
        // First update after subscribing; its completion completes firstUpdateIndicator.
        update()
    }

    private fun problemsCollector(service: CCppPropertiesService): suspend (ProblemSet) -> Unit =
        { problems -> service.project.service<OpenFolderNotifier>().notifyProblems(problems) }

    /**
     * result is set as soon as the entity step succeeds, so failure handling can tell whether a
     * staged builder exists. A DiagnosticsError still commits the entity, through
     * commitCCppConfiguration, while the OC model is discarded. Cancellation is rethrown without
     * completing firstUpdateIndicator. Any other error is logged, and nothing is committed or
     * notified.
     */
    private fun update() {
        updateScope.launchCancelling {
            val diagnostics = ProblemSetBuilder()
            var model: OCWorkspace.ModifiableModel? = null
            var result : Triple<MutableEntityStorage, CCppWorkspaceEntity?, CCppProperties?>? = null
            runCatching {
                result = updateWorkspaceEntity(diagnostics)
                model = updateOCWorkspaceModel(diagnostics, result.first, result.second)
                commitChanges(model, result.first)
            }.onSuccess {
                val problemSet = diagnostics.build()
                CCppPropertiesStatisticsCollector.logApplied(project, true, problemSet, result?.third, result?.second)
                firstUpdateIndicator.complete(Unit)
                notifyProblems.tryEmit(problemSet)
            }.onFailure { exception ->
                model?.let { Disposer.dispose(it) }
                when (exception) {
                    is DiagnosticsError -> {
                        LOG.warn(exception)
                        // Only when updateWorkspaceEntity succeeded; an error raised inside
                        // resolveProperties leaves result null and nothing is committed.
                        result?.let { commitCCppConfiguration(it.first, it.second) }
                        val problemSet = diagnostics.build()
                        CCppPropertiesStatisticsCollector.logApplied(project, false, problemSet, result?.third, result?.second)
                        firstUpdateIndicator.complete(Unit)
                        notifyProblems.tryEmit(problemSet)
                    }
                    is CancellationException -> throw exception
                    else -> {
                        LOG.error(exception)
                        firstUpdateIndicator.complete(Unit)
                    }
                }
            }
        }
    }

    /**
     * A non-null entity is replaced by a new one carrying only version, source and configuration,
     * with an empty resolveConfigIdByMergedId. Without this, merge mappings from an attempt whose
     * configurations were never committed would be stored. With a null entity, only the builder's
     * staged changes are applied.
     */
    private suspend fun commitCCppConfiguration(builder: MutableEntityStorage, entity: CCppWorkspaceEntity?) {
        entity?.let {
            builder.removeEntity(it)
            builder.addEntity(
                CCppWorkspaceEntity(it.version, emptyMap(), it.entitySource) {
                    this.configuration = it.configuration
                }
            )
        }
        project.serviceAsync<WorkspaceModel>().update("update CCppWorkspaceEntity") {
            it.applyChangesFrom(builder)
        }
    }

    /**
     * NonCancellable keeps the two commits together. If cancellation struck between them, the
     * entity and the MODEL_KEY configurations would disagree. The workspace model is updated
     * first; the OC model is then committed inside an EDT write action.
     */
    private suspend fun commitChanges(model: OCWorkspace.ModifiableModel, builder: MutableEntityStorage) {
        withContext(NonCancellable) {
            project.serviceAsync<WorkspaceModel>().update("update CCppWorkspaceEntity") {
                it.applyChangesFrom(builder)
            }
            edtWriteAction {
                model.commit()
            }
        }
    }

    /**
     * Stages the resolved entity into a builder copied from the current snapshot. It returns the
     * builder, the entity as re-read from that builder, and the parsed properties, which are used
     * only for statistics.
     */
    private suspend fun updateWorkspaceEntity(diagnostics: ProblemSetBuilder) : Triple<MutableEntityStorage, CCppWorkspaceEntity?, CCppProperties?> {
        val resolveResult = resolver.resolveProperties(diagnostics)
        val newEntity = resolveResult.entity
        val snapshot = project.serviceAsync<WorkspaceModel>().currentSnapshot.toBuilder()
        val existingEntity = snapshot.getCCppWorkspaceEntity()

        when {
            // With no resolved entity, updateOCWorkspaceModel adds no configurations, so
            // committing its model removes this service's previous configurations.
            newEntity == null -> existingEntity?.let(snapshot::removeEntity)
            existingEntity == null -> snapshot.addEntity(newEntity)
            else -> snapshot.modifyCCppWorkspaceEntity(existingEntity) {
                version = newEntity.version
                configuration = newEntity.configuration
                entitySource = newEntity.entitySource
            }
        }
        return Triple(snapshot, snapshot.getCCppWorkspaceEntity(), resolveResult.parsedProperties)
    }

    /**
     * Configurations are added to the model from getModifiableModel(MODEL_KEY, true), and
     * preCommit() is called on it. The actual commit is left to commitChanges, so callers must
     * dispose the returned model if they do not commit it.
     */
    private suspend fun updateOCWorkspaceModel(diagnostics: ProblemSetBuilder,
                                               builder: MutableEntityStorage,
                                               entity: CCppWorkspaceEntity?) : OCWorkspace.ModifiableModel {
        OCWorkspaceInitializationUtil.awaitOCWorkspaceInitialization(project)
        val model = OCWorkspaceImpl.getInstanceImpl(project).getModifiableModel(MODEL_KEY, true)
        entity?.let {
            withBackgroundProgress(project, title = CLionOpenFolderBundle.message("openfolder.loading.ccppproperties")) {
                val configs = applyCCppProperties(it, model, diagnostics, builder)
                collectCompilerInfo(configs, diagnostics)
            }
        }

        model.preCommit()

        return model
    }

    /**
     * Bridges to the indicator-based CompilerInfoCache API. Every configuration is scheduled with
     * its environment and the workspace directory, and waitForAll collects the messages. In
     * finally, a CompilerInfoProblem is added only if some message is an error or a warning,
     * marked cancelled when a CancellationException interrupted the wait; info-only messages
     * produce no problem.
     */
    private suspend fun collectCompilerInfo(
        configs: List<Pair<OCResolveConfiguration.ModifiableModel, CPPEnvironment>>,
        diagnostics: ProblemSetBuilder) {
        var session: CompilerInfoCache.Session? = null
        val messages = MultiMap<String, CompilerInfoCache.Message>()

        coroutineToIndicator { indicatorImpl ->
            var cancelled = false
            try {
                session = CompilerInfoCache().createSession(indicatorImpl)
                configs.forEach { (config, env) ->
                    session.schedule(config.uniqueId, config, env, resolver.getWorkspaceDirectory().toString())
                }
                session.waitForAll(messages)
            } catch (e: Throwable) {
                if (e is CancellationException) {
                    cancelled = true
                }
                // The session is disposed only on this failure path before rethrowing; it is null
                // if createSession itself threw.
                session?.dispose()
                throw e
            } finally {
                val errorsOrWarnings = messages.values().any {
                    it.type == CompilerInfoCache.Message.Type.ERROR || it.type == CompilerInfoCache.Message.Type.WARNING
                }
                if (errorsOrWarnings) {
                    diagnostics.addProblem(CompilerInfoProblem(messages = messages, cancelled = cancelled))
                }
            }
        }
    }

    /**
     * Has two modes. In merge mode, each configuration from other models gets a companion
     * configuration that copies its settings and layers the properties on top. Otherwise, a single
     * standalone configuration is created, but only when no CIDR workspace is initialized. Both
     * entity fields set at the end are overwritten on every run: merge mode stores the id map and
     * a null toolchain name; non-merge mode stores an empty map and, if a configuration was
     * created, the default toolchain's name.
     */
    private suspend fun applyCCppProperties(entity: CCppWorkspaceEntity,
                                            model: OCWorkspace.ModifiableModel,
                                            diagnostics: ProblemSetBuilder,
                                            builder: MutableEntityStorage) : List<Pair<OCResolveConfiguration.ModifiableModel, CPPEnvironment>> {
        val newResolveConfigById = mutableMapOf<String, String>()
        var newLastUsedDefaultToolchainName : String? = null
        val configs = mutableListOf<Pair<OCResolveConfiguration.ModifiableModel, CPPEnvironment>>()

        entity.configuration?.let { configuration ->
            if (configuration.merge) {
                // The read action gives a consistent view of the configurations and their
                // toolchains. Excluding this service's own configurations keeps merged
                // configurations from being merged again.
                val configsWithToolchains = readAction {
                    val myConfigIds = configurations.map { it.uniqueId }.toSet()
                    OCWorkspace.getInstance(project).configurations
                        .filterNot { myConfigIds.contains(it.uniqueId) }
                        .map { it to OCResolveConfigurationToolchainProvider.getAssociatedToolchain(it) }
                }
                configsWithToolchains.forEach { (otherConfiguration, associatedToolchain) ->
                    if (associatedToolchain == null) {
                        // A configuration whose toolchain cannot be found gets no merged
                        // counterpart and no entry in the id map.
                        LOG.info("Toolchain name for ${otherConfiguration.name} configuration is not found, skipping merge configuration creation")
                        return@forEach
                    }
                    val env = resolver.createEnvironment(
                        diagnostics = diagnostics, toolchainName = associatedToolchain.toolchainName
                    )
                    // Example: another configuration named "Debug" and properties configuration
                    // "Linux" give "Debug+Linux"; its id is composed from "Linux" and Debug's
                    // uniqueId, and it keeps Debug's variant.
                    val newConfiguration = model.addConfiguration(
                        ResolveConfigurationId(configuration.name, otherConfiguration.uniqueId).compose(), "${otherConfiguration.name}+${configuration.name}", otherConfiguration.variant
                    )
                    newResolveConfigById[otherConfiguration.uniqueId] = newConfiguration.uniqueId
                    copyAndApplyCompilerInfoSettings(
                        configuration = otherConfiguration,
                        newConfiguration = newConfiguration,
                        cCppProperties = configuration,
                        env = env,
                        diagnostics = diagnostics
                    )
                    configs.add(newConfiguration to env)
                }
            } else {
                // Any initialized CIDR workspace suppresses the standalone configuration entirely,
                // leaving configs empty.
                if (CidrWorkspace.getInitializedWorkspaces(project).isEmpty()) {
                    val env = resolver.createEnvironment(diagnostics = diagnostics)
                    if (env.hostMachine.hasRemoteFS()) {
                        diagnostics.addProblem(UnsupportedRemoteDefaultToolchainProblem.INSTANCE)
                        // A default toolchain on a remote file system is unsupported here;
                        // throwIfHasErrors ends the attempt when the recorded problems include
                        // errors.
                        diagnostics.throwIfHasErrors()
                    }
                    newLastUsedDefaultToolchainName = env.toolchain.name
                    val newConfiguration = model.addConfiguration(
                        ResolveConfigurationId(configuration.name, "").compose(), configuration.name
                    )
                    applyCompilerInfoSettings(
                        configuration = newConfiguration,
                        cCppProperties = configuration,
                        env = env,
                        diagnostics = diagnostics)
                    configs.add(newConfiguration to env)
                }
            }
        }

        builder.modifyCCppWorkspaceEntity(entity) {
            this.resolveConfigIdByMergedId = newResolveConfigById
            this.lastUsedDefaultToolchainName = newLastUsedDefaultToolchainName
        }
        return configs
    }

    /**
     * Each non-recursive path becomes exactly one entry. A recursive path expands to many entries
     * and is cached by its converted form. runBlockingCancellable is used because computeIfAbsent
     * takes a non-suspending function. On a cache hit resolveRecursivePaths is not called, so it
     * adds nothing to this run's diagnostics.
     */
    private fun resolveIncludedHeaders(paths: List<String>, diagnostics: ProblemSetBuilder): List<HeadersSearchPath> =
        paths.flatMap { path ->
            val resolved = resolver.convertIncludePath(path)
            if (!resolved.isRecursive) {
                listOf(resolved)
            }
            else {
                includedHeadersCache.computeIfAbsent(resolved) {
                    runBlockingCancellable {
                        resolver.resolveRecursivePaths(resolved, diagnostics, originalPath = path)
                    }
                }
            }
        }

    /**
     * Settings of every enabled language kind are copied at configuration level. Then each source
     * with a declared language kind is added with its per-file settings; sources without one are
     * not added at all.
     */
    private fun copyAndApplyCompilerInfoSettings(configuration: OCResolveConfiguration,
                                                 newConfiguration: OCResolveConfiguration.ModifiableModel,
                                                 cCppProperties: CCppPropertiesConfiguration,
                                                 env: CPPEnvironment,
                                                 diagnostics: ProblemSetBuilder) {
        configuration.enabledLanguageKinds.forEach { langKind ->
            applyCompilerSettings(
                configuration.getCompilerSettings(langKind),
                newConfiguration.getLanguageCompilerSettings(langKind), cCppProperties, env, langKind, diagnostics)
        }
        configuration.sources.forEach { source ->
            val sourceLang = configuration.getDeclaredLanguageKind(source) ?: return@forEach
            applyCompilerSettings(
                configuration.getCompilerSettings(sourceLang, source),
                newConfiguration.addSource(source, sourceLang), cCppProperties, env, sourceLang, diagnostics)
        }
    }

    /**
     * Compiler kind, executable and working directory are copied unchanged; switches are rebuilt
     * only when the compiler kind is known.
     */
    private fun applyCompilerSettings(settings: OCCompilerSettings,
                                      newSettings: OCCompilerSettings.ModifiableModel,
                                      cCppProperties: CCppPropertiesConfiguration,
                                      env: CPPEnvironment,
                                      lang: OCLanguageKind,
                                      diagnostics: ProblemSetBuilder
    ) {
        newSettings.setCompiler(settings.compilerKind, settings.compilerExecutable, settings.compilerWorkingDir)
        settings.compilerKind?.let { compilerKind ->
            newSettings.compilerSwitches = buildCompilerSwitches(compilerKind, cCppProperties, env, lang, settings.compilerSwitches, diagnostics)
        }
    }

    /**
     * Switches are added in this order: forced includes, macros, macOS frameworks, language
     * standard, the properties' compilerArgs, the copied original switches, and header search
     * paths. On a MappedHost, a forced include or header path is dropped when canReplaceLocal
     * returns false. Each dropped path clears allPathsMappable, and one
     * LimitedRemoteToolchainFunctionalityProblem is added at the end.
     */
    private fun buildCompilerSwitches(kind: OCCompilerKind,
                                      cCppProperties: CCppPropertiesConfiguration,
                                      env: CPPEnvironment,
                                      languageKind: OCLanguageKind,
                                      originalSwitches: CidrCompilerSwitches? = null,
                                      diagnostics: ProblemSetBuilder
    ) : CidrCompilerSwitches
    {
        var allPathsMappable = true

        val builder = kind.getSwitchBuilder(CidrSwitchBuilder())
        val mapper = (env.hostMachine as? MappedHost)?.pathMapper

        cCppProperties.forcedInclude.forEach {
            // With no mapper the let yields false, so every path is kept; with a mapper only an
            // explicit false drops the path.
            if (mapper?.canReplaceLocal(it).let { replaceable -> replaceable != null && !replaceable }) {
                allPathsMappable = false
                return@forEach
            }

            builder.withForceInclude(env.toEnvPath(it))
        }

        resolver.resolveDefines(cCppProperties.defines).forEach {
            builder.withMacro(it.first, it.second)
        }

        if (cCppProperties.macFrameworkPath.isNotEmpty()) {
            // Framework paths apply only to the system Unix toolset on a macOS host; any other
            // combination gets MacFrameworkUsageWithIncorrectToolchain and no framework paths.
            if (env.toolchain.toolSetKind == CPPToolSet.Kind.SYSTEM_UNIX_TOOLSET && env.hostMachine.os == OS.macOS) {
                cCppProperties.macFrameworkPath.forEach { builder.withFrameworkSearchPath(it) }
            }
            else {
                diagnostics.addProblem(MacFrameworkUsageWithIncorrectToolchain.INSTANCE)
            }
        }

        // Only C and C++ take a language standard from the properties; any other language kind gets none.
        val languageStandard = when(languageKind) {
            CLanguageKind.C -> cCppProperties.cStandard
            CLanguageKind.CPP -> cCppProperties.cppStandard
            else -> null
        }

        // A standard id that findLanguageStandardById does not recognise adds no switch and no
        // problem.
        languageStandard?.let { langStd ->
            OCLanguageStandard.findLanguageStandardById(langStd)?.let { builder.withLanguageStandard(it) }
        }


        builder.withSwitches(cCppProperties.compilerArgs)
        originalSwitches?.let { builder.withSwitches(it) }

        resolveIncludedHeaders(cCppProperties.includePath, diagnostics).forEach {
            if (mapper?.canReplaceLocal(it.path).let { replaceable -> replaceable != null && !replaceable }) {
                allPathsMappable = false
                return@forEach
            }
            // Kept paths are converted to the environment's path form, and each keeps its original
            // flags.
            builder.withHeaderSearchPath(HeadersSearchPath(env.toEnvPath(it.path), it.flags))
        }

        if (!allPathsMappable) {
            diagnostics.addProblem(LimitedRemoteToolchainFunctionalityProblem.INSTANCE)
        }

        return builder.build()
    }

    /**
     * The compiler is resolved separately for C and for C++; a language for which resolveCompiler
     * returns null gets no compiler settings. Sources come from resolveProjectSources, each paired
     * with its language kind.
     */
    private suspend fun applyCompilerInfoSettings(
        configuration: OCResolveConfiguration.ModifiableModel,
        cCppProperties: CCppPropertiesConfiguration,
        env: CPPEnvironment,
        diagnostics: ProblemSetBuilder) {
        listOf(CLanguageKind.C, CLanguageKind.CPP).forEach { lang ->
            val (pathToCompiler, kind) = resolver.resolveCompiler(cCppProperties, env, lang, diagnostics) ?: return@forEach
            configuration.getLanguageCompilerSettings(lang).apply {
                // The compiler's working directory is the workspace directory, the same one passed
                // to the compiler info session.
                setCompiler(kind, File(pathToCompiler.toString()), resolver.getWorkspaceDirectory().toFile())
                compilerSwitches = buildCompilerSwitches(kind, cCppProperties, env, lang, diagnostics = diagnostics)
            }
        }
        resolver.resolveProjectSources().forEach {
            configuration.addSource(it.first, it.second)
        }
    }

    /**
     * Maps a configuration from another model to its merged counterpart through the committed
     * entity's map, which is keyed by the other configuration's uniqueId. Returns null when no
     * entity exists, when the configuration has no entry (non-merge mode, or skipped for lack of a
     * toolchain), or when the stored id no longer exists in OCWorkspace.
     */
    @ApiStatus.Internal
    fun findCCppPropertiesVariant(config: OCResolveConfiguration) : OCResolveConfiguration? {
        val idByMergedId = properties?.resolveConfigIdByMergedId ?: return null
        return idByMergedId[config.uniqueId]
            ?.let { OCWorkspace.getInstance(project).getConfigurationById(it) }
    }

    companion object {
        /**
         * Key under which this service's configurations are obtained, replaced and read in
         * OCWorkspace.
         */
        @VisibleForTesting
        const val MODEL_KEY = "CCppPropertiesWorkspaceModel"

        private val LOG = logger<CCppPropertiesService>()
    }
}
