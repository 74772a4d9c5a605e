// Stand-in of the host platform: virtual files over the real disk (java.nio). Changes made through them, and files that a
// refresh finds for the first time, are published on VirtualFileManager.VFS_CHANGES (and VFS_CHANGES_BG); a
// VfsUtil refresh publishes the files changed on disk since the last refresh (at first, since the start).
package com.intellij.openapi.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.BulkFileListenerBackgroundable
import com.intellij.openapi.vfs.newvfs.events.VFileContentChangeEvent
import com.intellij.openapi.vfs.newvfs.events.VFileCreateEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.util.Processor
import com.intellij.util.messages.Topic
import java.io.File
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import kotlin.io.path.isDirectory

open class VirtualFile internal constructor(private val nioPath: Path) : UserDataHolderBase() {
  val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()

  /** The system-independent path. */
  val path: String get() = nioPath.toString().replace(File.separatorChar, '/')

  val url: String get() = "file://$path"

  val extension: String? get() = nioPath.extension.takeIf { '.' in name }

  val isDirectory: Boolean get() = nioPath.isDirectory()

  val isValid: Boolean get() = Files.exists(nioPath)

  val fileSystem: VirtualFileSystem get() = LocalFileSystem.getInstance()

  val parent: VirtualFile? get() = nioPath.parent?.let(::VirtualFile)

  val children: Array<VirtualFile>
    get() = if (isDirectory) Files.list(nioPath).use { s -> s.sorted().map(::VirtualFile).toList().toTypedArray() } else emptyArray()

  val modificationStamp: Long get() = if (isValid) Files.getLastModifiedTime(nioPath).toMillis() else 0

  val fileType: FileType
    @JvmName("fileType") get() = FileTypeManager.getInstance().getFileTypeByFile(this)

  fun getFileType(): FileType = fileType

  val inputStream: InputStream get() = Files.newInputStream(nioPath)

  val charset: java.nio.charset.Charset get() = Charsets.UTF_8

  fun exists(): Boolean = isValid

  fun toNioPath(): Path = nioPath

  fun findChild(name: String): VirtualFile? = nioPath.resolve(name).takeIf(Files::exists)?.let(::VirtualFile)

  fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)

  /** Writes [content]; the async file listeners get the change. */
  fun setBinaryContent(content: ByteArray) {
    val event = VFileContentChangeEvent(this)
    val appliers = VirtualFileManager.asyncListeners().mapNotNull { it.prepareChange(listOf(event)) }
    Files.write(nioPath, content)
    appliers.forEach { it.afterVfsChange() }
    publish(event)
  }

  override fun equals(other: Any?): Boolean = other is VirtualFile && other.nioPath == nioPath

  override fun hashCode(): Int = nioPath.hashCode()

  override fun toString(): String = "file://$path"

  internal companion object {
    /** The paths that lookups have found. */
    private val known: MutableSet<Path> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun of(path: Path): VirtualFile? = path.toAbsolutePath().normalize().takeIf(Files::exists)?.also { known.add(it) }?.let(::VirtualFile)

    /** Like [of]; a file found for the first time is published as created. */
    fun refreshed(path: Path): VirtualFile? {
      val isNew = path.toAbsolutePath().normalize() !in known
      return of(path)?.also { if (isNew) publish(VFileCreateEvent(it.path)) }
    }

    fun publish(event: VFileEvent) {
      val bus = ApplicationManager.getApplication().messageBus
      bus.syncPublisher(VirtualFileManager.VFS_CHANGES).after(listOf(event))
      bus.syncPublisher(VirtualFileManager.VFS_CHANGES_BG).after(listOf(event))
    }
  }
}

abstract class VirtualFileSystem {
  abstract fun findFileByPath(path: String): VirtualFile?
}

class LocalFileSystem private constructor() : VirtualFileSystem() {
  override fun findFileByPath(path: String): VirtualFile? = VirtualFile.of(Path.of(path))

  fun findFileByNioFile(file: Path): VirtualFile? = VirtualFile.of(file)

  companion object {
    @JvmStatic
    fun getInstance(): LocalFileSystem = LocalFileSystem()
  }
}

class VirtualFileManager private constructor() {
  fun findFileByUrl(url: String): VirtualFile? = LocalFileSystem.getInstance().findFileByPath(url.removePrefix("file://"))

  fun findFileByNioPath(path: Path): VirtualFile? = VirtualFile.of(path)

  fun refreshAndFindFileByNioPath(path: Path): VirtualFile? = VirtualFile.refreshed(path)

  fun addAsyncFileListener(listener: AsyncFileListener, parentDisposable: com.intellij.openapi.Disposable) {
    listeners += listener
    com.intellij.openapi.util.Disposer.register(parentDisposable) { listeners -= listener }
  }

  companion object {
    @JvmField
    val VFS_CHANGES: Topic<BulkFileListener> = Topic("VFS changes", BulkFileListener::class.java)

    /** The same changes, for listeners that handle them off the UI thread. */
    @JvmField
    val VFS_CHANGES_BG: Topic<BulkFileListenerBackgroundable> = Topic("VFS changes in background", BulkFileListenerBackgroundable::class.java)

    private val listeners = java.util.concurrent.CopyOnWriteArrayList<AsyncFileListener>()

    internal fun asyncListeners(): List<AsyncFileListener> = listeners

    @JvmStatic
    fun getInstance(): VirtualFileManager = VirtualFileManager()
  }
}

/** Told of file changes before they happen; what it returns runs after them. */
interface AsyncFileListener {
  fun prepareChange(events: List<com.intellij.openapi.vfs.newvfs.events.VFileEvent>): ChangeApplier?

  interface ChangeApplier {
    fun afterVfsChange() {}
  }
}

object VfsUtil {
  @JvmStatic
  fun findFile(path: Path, refresh: Boolean): VirtualFile? = VirtualFile.of(path)

  private var lastRefresh = java.lang.management.ManagementFactory.getRuntimeMXBean().startTime

  @JvmStatic
  fun refreshAndFindChild(dir: VirtualFile, name: String): VirtualFile? = dir.findChild(name)

  /** Publishes the files under [files] that changed on disk since the last refresh. */
  @JvmStatic
  fun markDirtyAndRefresh(async: Boolean, recursive: Boolean, reloadChildren: Boolean, vararg files: VirtualFile) {
    val since = synchronized(this) { lastRefresh.also { lastRefresh = System.currentTimeMillis() } }
    val changed = files.flatMap { root -> Files.walk(root.toNioPath(), if (recursive) Int.MAX_VALUE else 1).use { it.toList() } }
      .filter { Files.isRegularFile(it) && Files.getLastModifiedTime(it).toMillis() >= since }
      .map { VFileContentChangeEvent(VirtualFile(it)) }
    if (changed.isNotEmpty()) ApplicationManager.getApplication().messageBus.syncPublisher(VirtualFileManager.VFS_CHANGES).after(changed)
  }
}

object VfsUtilCore {
  @JvmStatic
  fun virtualToIoFile(file: VirtualFile): File = file.toNioPath().toFile()

  @JvmStatic
  fun loadText(file: VirtualFile): String = String(file.contentsToByteArray(), Charsets.UTF_8)

  /** Hands [root] and what lies under it to [processor], parents first; false from it stops the walk. A folder that
   *  [directoryFilter] refuses is not walked into. False when the walk was stopped. */
  @JvmStatic
  fun processFilesRecursively(root: VirtualFile, processor: Processor<VirtualFile>, directoryFilter: (VirtualFile) -> Boolean): Boolean {
    if (!processor.process(root)) return false
    if (root.isDirectory && !directoryFilter(root)) return true
    return root.children.all { processFilesRecursively(it, processor, directoryFilter) }
  }
}

object VirtualFileUtil {
  @JvmStatic
  fun isFile(file: VirtualFile): Boolean = file.isValid && !file.isDirectory
}
