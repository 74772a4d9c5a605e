/*
 * Runs the west tool for a project and turns its output into build results, version and help text,
 * debug-server context or a board list. Build steps go through the synchronous runWest:
 * runWestBuildCMakeOnly puts the arguments from getWestBuildCommandArguments ahead of the step's
 * own parameters and hands them to CMakeRunner. The suspend helpers go through executeWestCommand,
 * createProcessHandler and the capturing runWest instead. The executable comes from WestSettings
 * unless a caller passes one. The build directory always comes from calculateWestBuildDirPath,
 * converted with toEnvPath.
 */
package com.intellij.clion.west

import com.intellij.clion.west.settings.WestSettings
import com.intellij.clion.west.settings.calculateWestBuildDirPath
import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.BaseProcessHandler
import com.intellij.execution.process.CapturingProcessRunner
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.process.ProcessNotCreatedException
import com.intellij.execution.process.ProcessOutput
import com.intellij.execution.process.ProcessTerminatedListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.Strings
import com.jetbrains.cidr.cpp.cmake.CMakeException
import com.jetbrains.cidr.cpp.cmake.CMakeRunner
import com.jetbrains.cidr.cpp.cmake.CMakeRunnerStep
import com.jetbrains.cidr.cpp.cmake.workspace.CMakeWorkspace
import com.jetbrains.cidr.cpp.toolchains.CPPBuildUtil
import com.jetbrains.cidr.cpp.toolchains.CPPEnvironment
import com.jetbrains.cidr.execution.CidrCoroutineHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path

object WestRunner {

    private const val VERSION = "--version"

    const val BUILD = "build"

    const val BUILD_DIR = "--build-dir"

    private const val CMAKE_ONLY = "--cmake-only"

    const val DEBUGSERVER = "debugserver"

    private const val CONTEXT = "--context"

    private const val BOARDS = "boards"

    private const val HELP = "-h"

    private const val DASH_DASH = "--"

    /**
     * The three placeholders are joined by the separator into the -f format for west boards, and
     * parseBoardLine splits each output line on the same separator.
     */
    private const val BOARD_OUTPUT_FORMAT_FLAG = "-f"
    private const val BOARD_NAME_OUTPUT_FORMAT = "{name}"
    private const val BOARD_QUALIFIERS_OUTPUT_FORMAT = "{qualifiers}"
    private const val BOARD_REVISIONS_OUTPUT_FORMAT = "{revisions}"
    private const val BOARD_OUTPUT_FORMAT_SEPARATOR = ";"

    /**
     * Starts west with the executable from settings, the step's output directory as working
     * directory and the step's parameters. Launch failures are rethrown as CMakeException so
     * CMake-step callers handle one exception type.
     */
    private fun runWest(project: Project, parameters: CMakeRunnerStep.Parameters): CMakeRunner.CMakeOutput {
        val environment = parameters.environment
        val additionalEnvironment = parameters.additionalEnvironment
        val envs = collectAdditionalEnvironment(project, environment, additionalEnvironment)

        val executable = WestSettings.getInstance(project).state.westExecutable
        val commandLine: GeneralCommandLine
        try {
            commandLine = CPPBuildUtil.buildCommandLine(
                parameters.environment,
                executable,
                parameters.outputDir,
                parameters.parameters,
                parameters.isPassSystemEnvironment, envs,
                false,
                )
        }
        catch (ex: ExecutionException) {
            throw CMakeException(ex)
        }

        try {
            return CMakeRunner.runCMakeBasedTool(parameters, commandLine)
        }
        catch (ex: CMakeException) {
            val cause = ex.cause
            // A process that could not start gets a localized message naming the configured
            // executable, with an empty detail if the cause has no message, instead of a bare
            // wrapped exception.
            if (cause is ProcessNotCreatedException) {
                throw CMakeException(
                    CLionWestBundle.message(
                        "west.executable.failed.to.launch",
                        executable,
                        cause.message ?: ""
                        )
                    )
            }
            else {
                throw CMakeException(ex)
            }
        }
    }

    /**
     * Builds the arguments in this order: build, optional --cmake-only, optional --board,
     * --build-dir, the user's options with the source dir inserted, and optional "--". For
     * example, options "-p always -- -DX=1" with board b and cmakeOnly give build --cmake-only
     * --board=b --build-dir D -p always S -- -DX=1.
     */
    internal fun getWestBuildCommandArguments(
        project: Project,
        environment: CPPEnvironment,
        cmakeOnly: Boolean = false,
    ): List<String> {
        val state = WestSettings.getInstance(project).state
        val buildOptions = state.buildOptions
        // ParametersList.parse splits the option string the way a shell would, keeping quoted
        // parts together; without configured options this is null and only the source dir follows.
        val buildOptionsList = buildOptions?.let(ParametersList::parse)
        val dashdashIndex = buildOptionsList?.indexOf(DASH_DASH) ?: -1
        val projectDir = CMakeWorkspace.getInstance(project).projectPath.toString()
        val sourceDir = environment.toEnvPath(projectDir)

        val args = ArrayList<String>()
        args.add(BUILD)
        if (cmakeOnly) {
            args.add(CMAKE_ONLY)
        }

        state.boardName?.let {
            args.add("--board=$it")
        }

        args.add(BUILD_DIR)
        args.add(environment.toEnvPath(calculateWestBuildDirPath(project)))

        if (buildOptionsList != null) {
            // Options before "--" belong to west, so the source dir goes before "--" and anything
            // after it is passed on to CMake.
            if (dashdashIndex >= 0) {
                args.addAll(buildOptionsList.slice(0..<dashdashIndex))
                args.add(sourceDir)
                // The slice starts at the "--" itself, so the separator is kept and no second one
                // is added.
                args.addAll(buildOptionsList.slice(dashdashIndex..<buildOptionsList.size))
            }
            else {
                args.addAll(buildOptionsList)
                args.add(sourceDir)
                // Without a user "--", cmakeOnly appends one so the parameters
                // runWestBuildCMakeOnly adds afterwards reach CMake rather than west.
                if (cmakeOnly) {
                    args.add(DASH_DASH)
                }
            }
        }
        else {
            args.add(sourceDir)
            if (cmakeOnly) {
                args.add(DASH_DASH)
            }
        }
        return args
    }

    internal fun runWestBuildCMakeOnly(
        project: Project,
        parameters: CMakeRunnerStep.Parameters,
    ): CMakeRunner.CMakeOutput {
        val environment = parameters.environment
        val buildArgs = getWestBuildCommandArguments(project, environment, cmakeOnly = true)
        // The step's own parameters go after the generated ones, which end with "--" in cmakeOnly
        // mode.
        val newParameters = parameters.withParameters(buildArgs + parameters.parameters)
        return runWest(project, newParameters)
    }

    @Throws(ExecutionException::class)
    internal suspend fun runWestVersion(project: Project, cppEnvironment: CPPEnvironment, executable: String): ProcessOutput {
        return executeWestCommand(project, cppEnvironment, executable, listOf(VERSION))
    }

    @Throws(ExecutionException::class)
    internal suspend fun runWestDebugserverContext(
        project: Project,
        cppEnvironment: CPPEnvironment,
        executable: String
        ): ProcessOutput {
        return executeWestCommand(
            project,
            cppEnvironment,
            executable,
            listOf(
                DEBUGSERVER,
                CONTEXT,
                "${BUILD_DIR}=${cppEnvironment.toEnvPath(calculateWestBuildDirPath(project))}",
                ),
            )
    }

    internal suspend fun runWestHelp(project: Project, cppEnvironment: CPPEnvironment): ProcessOutput {
        // A null executable makes createProcessHandler fall back to the one in settings.
        return executeWestCommand(project, cppEnvironment, null, listOf(HELP))
    }

    @Throws(ExecutionException::class)
    internal suspend fun extractWestBoards(
        project: Project,
        environment: CPPEnvironment,
        executableName: String? = null,
    ): List<String> {
        // The help text tells which output fields this west version supports
        val helpOutput = runWestBoardsWithHelp(project, environment, executableName).stdout
        // These two phrases in the boards help text decide which fields are requested and parsed.
        // If a phrase is missing, that field is left out of both the format and the parsing.
        val hasQualifiers = helpOutput.contains("qualifiers: board qualifiers")
        val hasRevisions = helpOutput.contains("revisions: list of board revisions")

        val format = getBoardsOutputFormat(hasQualifiers, hasRevisions)

        val boardsOutput = runWestBoards(project, environment, executableName, format).stdout

        // Each board expands to every revision and qualifier combination. For example,
        // "b;q1,q2;r1" gives b@r1/q1 and b@r1/q2, "b;;r1" gives b@r1, and "b;q1;" gives b/q1.
        return boardsOutput
            .lineSequence()
            .filterNot { it.isBlank() }
            .map { parseBoardLine(it, hasQualifiers, hasRevisions) }
            .flatMap { (boardName, qualifiers, revisions) ->
                when {
                    qualifiers.isEmpty() && revisions.isEmpty() -> listOf(boardName)
                    qualifiers.isEmpty() -> revisions.map { revision -> "$boardName@$revision" }
                    revisions.isEmpty() -> qualifiers.map { qualifier -> "$boardName/$qualifier" }
                    else -> revisions.flatMap { revision ->
                        qualifiers.map { qualifier -> "$boardName@$revision/$qualifier" }
                    }
                }
            }
            .toList()
    }

    private fun parseBoardLine(
        line: String,
        hasQualifiers: Boolean,
        hasRevisions: Boolean,
    ): Triple<String, List<String>, List<String>> {
        val parts = line.split(BOARD_OUTPUT_FORMAT_SEPARATOR)
        val boardName = parts[0]
        // nullize drops empty pieces, so an empty qualifier field or a stray comma adds no
        // qualifier.
        val qualifiers = if (hasQualifiers) parts[1].split(",").mapNotNull(Strings::nullize) else emptyList()
        val revisions = if (hasRevisions) {
            // This index must follow the field order written by getBoardsOutputFormat. Name is
            // always first, qualifiers come next when present, then revisions.
            val revisionsIndex = if (hasQualifiers) 2 else 1
            // Revisions are separated by spaces, and a "None" entry is dropped, so such a board
            // shows its plain name.
            parts[revisionsIndex].split(" ").mapNotNull { Strings.nullize(it, "None") }
        }
        else emptyList()

        return Triple(boardName, qualifiers, revisions)
    }

    /**
     * Gives "{name}", "{name};{qualifiers}", "{name};{revisions}" or
     * "{name};{qualifiers};{revisions}", depending on the flags.
     */
    private fun getBoardsOutputFormat(
        hasQualifiers: Boolean,
        hasRevisions: Boolean,
    ): String {
        val builder = StringBuilder()
        builder.append(BOARD_NAME_OUTPUT_FORMAT)
        if (hasQualifiers) {
            builder.append(BOARD_OUTPUT_FORMAT_SEPARATOR).append(BOARD_QUALIFIERS_OUTPUT_FORMAT)
        }

        if (hasRevisions) {
            builder.append(BOARD_OUTPUT_FORMAT_SEPARATOR).append(BOARD_REVISIONS_OUTPUT_FORMAT)
        }

        return builder.toString()
    }

    @Throws(ExecutionException::class)
    private suspend fun runWestBoards(
        project: Project,
        cppEnvironment: CPPEnvironment,
        executable: String?,
        format: String,
    ): ProcessOutput {
        return executeWestCommand(project, cppEnvironment, executable, listOf(BOARDS, BOARD_OUTPUT_FORMAT_FLAG, format))
    }

    @Throws(ExecutionException::class)
    private suspend fun runWestBoardsWithHelp(
        project: Project,
        cppEnvironment: CPPEnvironment,
        executable: String?,
    ): ProcessOutput {
        return executeWestCommand(project, cppEnvironment, executable, listOf(BOARDS, HELP))
    }

    @Throws(ExecutionException::class)
    private suspend fun executeWestCommand(
        project: Project,
        cppEnvironment: CPPEnvironment,
        executable: String?,
        params: List<String>,
    ): ProcessOutput {
        // The workspace is obtained without blocking, and its project path becomes the working
        // directory of the process.
        val cMakeWorkspace = CMakeWorkspace.getInstanceAsync(project)
        return runWest {
            createProcessHandler(cppEnvironment, executable, cMakeWorkspace.projectPath, project, params)
        }
    }

    private suspend fun runWest(processHandlerSupplier: () -> ProcessHandler): ProcessOutput {
        // The handler comes from the supplier inside withProcessHandleDestroy.
        // CapturingProcessRunner blocks until the process exits, so it runs on the IO dispatcher
        // instead of the caller's thread.
        return CidrCoroutineHelper.withProcessHandleDestroy(processHandlerSupplier) { processHandler ->
            withContext(Dispatchers.IO) {
                CapturingProcessRunner(processHandler).runProcess()
            }
        }
    }

    @Throws(ExecutionException::class)
    internal fun createProcessHandler(
        environment: CPPEnvironment,
        executable: String? = null,
        workingDir: Path,
        project: Project,
        params: List<String>,
    ): BaseProcessHandler<*> {
        val envs = collectAdditionalEnvironment(project, environment)

        val executablePath = executable ?: WestSettings.getInstance(project).state.westExecutable
        // The system environment is always passed here, while the CMake-step runWest takes that
        // choice from the step parameters.
        val commandLine = CPPBuildUtil.buildCommandLine(environment, executablePath, workingDir, params, true, envs, false)
        CPPBuildUtil.setAdditionalBuildEnvironment(commandLine)
        // The process is created by the toolchain's host machine with output capturing on, which
        // lets the caller read stdout from the ProcessOutput.
        val processHandler = environment.hostMachine.createProcessBuilder()
            .withCapturedOutput(true)
            .build(commandLine)
        // Attaching the listener to the project makes the handler report the exit code when the
        // process ends.
        ProcessTerminatedListener.attach(processHandler, project)

        return processHandler
    }
}
