// Stand-in for the host IDE's application, so that the plug-in runs outside the IDE.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.extensions.PluginDescriptors
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.ThrowableComputable
import kotlinx.coroutines.CoroutineScope
import java.nio.file.Path
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.swing.SwingUtilities

/**
 * The application: services, the EDT (Swing's event thread), read/write locking, config folder
 * (system property `idea.config.path`, else a temporary folder).
 */
class Application(val isUnitTestMode: Boolean) : ComponentManager(null) {
  override val level = "application"
  val configDir: Path = System.getProperty("idea.config.path")?.let { Path.of(it) }
                        ?: java.nio.file.Files.createTempDirectory("jupyter-config")
  /**
   * Always true in this stub, whereas the platform's reports whether the process runs without a
   * display.
   */
  val isHeadlessEnvironment: Boolean = true
  private val lock = ReentrantReadWriteLock()

  override fun constructorArgument(type: Class<*>): Any? = when (type) {
    CoroutineScope::class.java -> coroutineScope
    Application::class.java -> this
    else -> null
  }

  val isDispatchThread: Boolean get() = SwingUtilities.isEventDispatchThread()
  val isWriteAccessAllowed: Boolean get() = lock.isWriteLockedByCurrentThread

  fun assertWriteAccessAllowed() = check(isWriteAccessAllowed) { "Write access is not allowed" }

  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)

  fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread) runnable.run() else SwingUtilities.invokeAndWait(runnable)
  }

  fun <T> runReadAction(computable: Computable<T>): T {
    lock.readLock().lock()
    try { return computable.compute() } finally { lock.readLock().unlock() }
  }

  fun runReadAction(runnable: Runnable) = runReadAction(Computable { runnable.run() })

  /**
   * Does not check the calling thread, unlike the platform, which requires write actions on the
   * EDT.
   */
  fun <T> runWriteAction(computable: Computable<T>): T {
    if (lock.readHoldCount > 0 && !lock.isWriteLockedByCurrentThread) error("Write action inside a read action")
    lock.writeLock().lock()
    try { return computable.compute() } finally { lock.writeLock().unlock() }
  }

  fun runWriteAction(runnable: Runnable) = runWriteAction(Computable { runnable.run() })

  /**
   * Takes no lock in this stub; the platform's version holds the write-intent lock while
   * computing.
   */
  fun <T, E : Throwable> runWriteIntentReadAction(computable: ThrowableComputable<T, E>): T = computable.compute()

  /** Writes the persistent states of the live components to their files. */
  fun saveSettings() = com.intellij.openapi.components.StateStore.saveAll()
}

object ApplicationManager {
  private var application: Application? = null
  internal var descriptorsOrNull: PluginDescriptors? = null
  val descriptors: PluginDescriptors get() = descriptorsOrNull ?: PluginDescriptors.load().also { descriptorsOrNull = it }

  @JvmStatic
  fun getApplication(): Application = application ?: error("The application is not started")

  /** Boots the application; the descriptors (plugin.xml, host.xml) are read from the class path. */
  @JvmStatic
  fun start(unitTestMode: Boolean): Application {
    application?.let { Disposer.dispose(it) }
    return Application(unitTestMode).also { application = it; descriptors }
  }

  @JvmStatic
  fun stop() {
    application?.let { Disposer.dispose(it) }
    application = null
  }
}

fun <T> runReadAction(block: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(block))

fun <T> runWriteAction(block: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(block))

fun runInEdt(block: () -> Unit) {
  if (SwingUtilities.isEventDispatchThread()) block() else ApplicationManager.getApplication().invokeLater(block)
}

fun <T> invokeAndWaitIfNeeded(block: () -> T): T {
  var result: Any? = null
  ApplicationManager.getApplication().invokeAndWait { result = block() }
  @Suppress("UNCHECKED_CAST")
  return result as T
}
