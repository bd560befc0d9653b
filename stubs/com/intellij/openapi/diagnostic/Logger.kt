// Stand-in for the host IDE's logger, so that the plug-in runs outside the IDE: writes to stderr.
package com.intellij.openapi.diagnostic

open class Logger(private val name: String) {
  private fun log(level: String, message: String?, t: Throwable?) {
    // Debug and trace output is never printed, and info only when the jupyter.log.info property is
    // set, whereas the IDE's logger prints info by default.
    if (level == "DEBUG" || (level == "INFO" && System.getProperty("jupyter.log.info") == null)) return
    System.err.println("[$level] $name: $message")
    t?.printStackTrace()
  }

  val isDebugEnabled: Boolean get() = false
  val isTraceEnabled: Boolean get() = false
  fun debug(message: String?) = log("DEBUG", message, null)
  fun debug(message: String?, t: Throwable?) = log("DEBUG", message, t)
  fun debug(t: Throwable?) = log("DEBUG", t?.message, t)
  fun trace(message: String?) = log("DEBUG", message, null)
  fun info(message: String?) = log("INFO", message, null)
  fun info(message: String?, t: Throwable?) = log("INFO", message, t)
  fun warn(message: String?) = log("WARN", message, null)
  fun warn(message: String?, t: Throwable?) = log("WARN", message, t)
  fun warn(t: Throwable?) = log("WARN", t?.message, t)
  fun error(message: String?) = log("ERROR", message, null)
  fun error(message: String?, t: Throwable?) = log("ERROR", message, t)
  fun error(t: Throwable?) = log("ERROR", t?.message, t)

  companion object {
    @JvmStatic
    fun getInstance(cls: Class<*>): Logger = Logger(cls.name)

    @JvmStatic
    fun getInstance(name: String): Logger = Logger(name)

    /** Cancellation must pass through catch-all handlers. */
    @JvmStatic
    fun shouldRethrow(t: Throwable): Boolean = t is java.util.concurrent.CancellationException
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)

fun Any.thisLogger(): Logger = Logger.getInstance(this::class.java)
