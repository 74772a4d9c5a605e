/*
 * Answers entry point questions for a file by asking the backend symbols model over the solution
 * protocol, blocking the caller until the reply arrives. The full entry point list for each PSI
 * file is fetched through ENTRY_POINTS_KEY and reused by the offset checks. hasEntryPoint uses
 * that list when it is already cached, and otherwise asks the backend a yes/no question that does
 * not fill the cache. A nested listener hooks the model's two resolve-reference notifications and
 * passes each call to the listeners registered on the project's service.
 */
package com.intellij.clion.radler.core.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.util.setSuspend
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiCacheKey
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rider.model.RadEntryPointInfo
import com.jetbrains.rider.model.RadResolveReferencesProgressParams
import com.jetbrains.rider.model.RadResolveReferencesWorkAmountParams
import com.jetbrains.rider.model.RadSymbolsModel
import com.jetbrains.rider.model.radSymbolsModel
import com.jetbrains.rider.projectView.solution
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers

/**
 * Frontend service: proxies entry point queries to the backend via [RadSymbolsModel].
 * Results are cached per PSI file.
 */
@Service(Service.Level.PROJECT)
class RadSymbolsHost(private val project: Project) : LifetimedService() {

    /**
     * Copy-on-write lists let notifications iterate on Dispatchers.Default while listeners are
     * added or removed on other threads, without locking.
     */
    private val myResolveReferencesWorkAmountListeners = CopyOnWriteArrayList<(RadResolveReferencesWorkAmountParams) -> Unit>()
    private val myResolveReferencesProgressListeners = CopyOnWriteArrayList<(RadResolveReferencesProgressParams) -> Unit>()

    private fun hasEntryPoints(file: VirtualFile): Boolean {
        val solution = project.solution
        // The model is not queried before the solution is loaded; the answer is simply false.
        if (!solution.isLoaded.hasTrueValue) return false
        return try {
            runBlockingCancellable {
                solution.radSymbolsModel.hasEntryPoints.startSuspending(file.path)
            }
        } catch (e: Exception) {
            // Control-flow exceptions such as cancellation are rethrown; any other failure is
            // logged and reported as "no entry points".
            if (e is ControlFlowException) throw e
            logger.warn("Failed to check entry points from backend", e)
            false
        }
    }

    /**
     * Internal so ENTRY_POINTS_KEY can call it; whatever it returns, including an empty list when
     * the solution isn't loaded or the call fails, is the value that key stores.
     */
    internal fun getEntryPoints(file: VirtualFile): List<RadEntryPointInfo> {
        val solution = project.solution
        if (!solution.isLoaded.hasTrueValue) return emptyList()
        return try {
            runBlockingCancellable {
                solution.radSymbolsModel.getEntryPoints.startSuspending(file.path)
            }
        } catch (e: Exception) {
            if (e is ControlFlowException) throw e
            logger.warn("Failed to get entry points from backend", e)
            emptyList()
        }
    }

    private fun getCachedEntryPoints(file: PsiFile): List<RadEntryPointInfo> =
        ENTRY_POINTS_KEY.getValue(file)

    /**
     * A null cached value means the list was not computed yet, so the backend yes/no query answers
     * instead.
     */
    fun hasEntryPoint(file: PsiFile): Boolean {
        return ENTRY_POINTS_KEY.getCachedValueOrNull(file)?.isNotEmpty() ?:
        hasEntryPoints(file.viewProvider.virtualFile)
    }

    /**
     * Both ends are inclusive: an entry point spanning 10..20 matches offsets 10 and 20 but not
     * 21.
     */
    fun isInEntryPoint(file: PsiFile, offset: Int): Boolean =
        getCachedEntryPoints(file).any { offset <= it.endOffset && it.startOffset <= offset }

    /**
     * Only the exact name offset matches, so nameOffset 14 matches 14 but not 15.
     */
    fun isEntryPointOffset(file: PsiFile, offset: Int): Boolean =
        getCachedEntryPoints(file).any { offset == it.nameOffset }

    fun addResolveReferencesWorkAmountListener(lifetime: Lifetime, listener: (RadResolveReferencesWorkAmountParams) -> Unit) {
        myResolveReferencesWorkAmountListeners.add(listener)
        // The listener is removed once its lifetime terminates; a lambda added twice is called
        // twice per notification.
        lifetime.onTermination { myResolveReferencesWorkAmountListeners.remove(listener) }
    }

    fun addResolveReferencesProgressListener(lifetime: Lifetime, listener: (RadResolveReferencesProgressParams) -> Unit) {
        myResolveReferencesProgressListeners.add(listener)
        lifetime.onTermination { myResolveReferencesProgressListeners.remove(listener) }
    }

    class RadSymbolsModelExtListener : SolutionExtListener<RadSymbolsModel> {
        override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: RadSymbolsModel) {
            // The service is looked up on each call through the session's project; the handler's
            // first argument is ignored.
            model.notifyResolveReferencesWorkAmount.setSuspend(Dispatchers.Default) {
                _, params -> getInstance(session.project).myResolveReferencesWorkAmountListeners.forEach { it.invoke(params) }
            }
            model.notifyResolveReferencesProgress.setSuspend(Dispatchers.Default) {
                _, params -> getInstance(session.project).myResolveReferencesProgressListeners.forEach { it.invoke(params) }
            }
        }
    }

    companion object {
        private val logger = Logger.getInstance(RadSymbolsHost::class.java)

        fun getInstance(project: Project): RadSymbolsHost = project.service()
    }
}

/**
 * Computed on first access for each PSI file by asking the backend through that project's service.
 */
internal val ENTRY_POINTS_KEY: PsiCacheKey<List<RadEntryPointInfo>, PsiFile> = PsiCacheKey.create("RadSymbolsHost.entryPoints") {
    file: PsiFile -> RadSymbolsHost.getInstance(file.project).getEntryPoints(file.viewProvider.virtualFile)
}
