// Stand-in for the host IDE's virtual file system over local files, so that the plug-in runs outside the IDE.
package com.intellij.openapi.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.util.UserDataHolderBase
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

abstract class VirtualFile : UserDataHolderBase() {
  abstract val name: String
  abstract val path: String
  abstract val isDirectory: Boolean
  abstract val parent: VirtualFile?
  abstract val length: Long
  abstract val timeStamp: Long
  abstract val isValid: Boolean
  abstract val fileSystem: VirtualFileSystem
  open val children: Array<VirtualFile> get() = emptyArray()
  open val isWritable: Boolean get() = true
  /**
   * In this stub this is the disk time in milliseconds; in the IDE it is a counter that changes
   * with each content change.
   */
  open val modificationStamp: Long get() = timeStamp
  open val url: String get() = fileSystem.protocol + "://" + path
  /**
   * Always UTF-8 in this stub; the IDE uses the file's detected or configured encoding.
   */
  open val charset: Charset get() = Charsets.UTF_8
  open val fileType: FileType get() = FileTypeManager.getInstance().getFileTypeByFileName(name)
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }
  val nameWithoutExtension: String get() = name.substringBeforeLast('.')
  open val isInLocalFileSystem: Boolean get() = false
  var detectedLineSeparator: String? = null

  abstract fun contentsToByteArray(): ByteArray
  abstract fun getOutputStream(requestor: Any?): OutputStream
  open fun getInputStream(): InputStream = contentsToByteArray().inputStream()
  val inputStream: InputStream
    @JvmName("inputStreamProperty") get() = getInputStream()
  /**
   * Does nothing in this stub, unlike the IDE, which re-reads the file's state from disk; here
   * each property reads the disk when asked.
   */
  open fun refresh(asynchronous: Boolean, recursive: Boolean) {}
  open fun exists(): Boolean = isValid
  open fun toNioPath(): Path = Path.of(path)

  fun setBinaryContent(content: ByteArray) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    getOutputStream(null).use { it.write(content) }
  }

  override fun toString(): String = "file://$path"
}

abstract class VirtualFileSystem {
  abstract val protocol: String
  abstract fun findFileByPath(path: String): VirtualFile?
  /** The file's path on the local disk; null where the file system has none. */
  open fun getNioPath(file: VirtualFile): Path? = if (protocol == "file") file.toNioPath() else null
}

class LocalFileSystem private constructor() : VirtualFileSystem() {
  override val protocol: String = "file"
  private val files = java.util.concurrent.ConcurrentHashMap<Path, LocalVirtualFile>()

  override fun findFileByPath(path: String): VirtualFile? = findFileByNioFile(Path.of(path))

  fun findFileByNioFile(path: Path): VirtualFile? {
    val normalized = path.toAbsolutePath().normalize()
    return if (Files.exists(normalized)) files.computeIfAbsent(normalized) { LocalVirtualFile(it, this) } else null
  }

  fun findFileByIoFile(file: java.io.File): VirtualFile? = findFileByNioFile(file.toPath())

  companion object {
    private val instance = LocalFileSystem()
    @JvmStatic fun getInstance(): LocalFileSystem = instance
  }
}

class LocalVirtualFile(private val file: Path, override val fileSystem: LocalFileSystem) : com.intellij.openapi.vfs.newvfs.NewVirtualFile() {
  override val name: String get() = file.fileName.toString()
  override val path: String get() = file.toString().replace('\\', '/')
  override val isDirectory: Boolean get() = Files.isDirectory(file)
  override val parent: VirtualFile? get() = file.parent?.let { fileSystem.findFileByNioFile(it) }
  override val length: Long get() = if (Files.exists(file)) Files.size(file) else 0
  override var timeStamp: Long
    get() = if (Files.exists(file)) Files.getLastModifiedTime(file).toMillis() else 0
    set(value) { Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(value)) }
  override val isValid: Boolean get() = Files.exists(file)
  override val isInLocalFileSystem: Boolean get() = true
  override val children: Array<VirtualFile>
    get() = if (isDirectory) Files.list(file).use { s -> s.toList().mapNotNull { fileSystem.findFileByNioFile(it) }.toTypedArray() } else emptyArray()

  override fun contentsToByteArray(): ByteArray = Files.readAllBytes(file)

  /**
   * Opens the file with no write-access check, unlike the IDE, which requires a write action.
   */
  override fun getOutputStream(requestor: Any?): OutputStream = Files.newOutputStream(file)

  override fun toNioPath(): Path = file
}

fun VirtualFile.readBytes(): ByteArray = contentsToByteArray()

fun VirtualFile.readText(): String = String(contentsToByteArray(), charset)

fun VirtualFile.writeText(content: String) = setBinaryContent(content.toByteArray(charset))

fun VirtualFile.toNioPathOrNull(): Path? = runCatching { toNioPath() }.getOrNull()
