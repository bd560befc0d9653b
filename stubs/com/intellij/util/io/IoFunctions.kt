// Stand-in for the host IDE's stream helpers, so that the plug-in runs outside the IDE.
package com.intellij.util.io

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.io.InputStream
import java.io.OutputStream
import kotlin.coroutines.coroutineContext

/** Copies the stream in chunks of [bufferSize], reporting the bytes copied so far after each chunk; cancellable between chunks. */
suspend fun InputStream.copyToAsync(out: OutputStream, bufferSize: Int = 8192, onWriteProgress: (Long) -> Unit = {}): Long =
  withContext(Dispatchers.IO) {
    val buffer = ByteArray(bufferSize)
    var copied = 0L
    while (true) {
      coroutineContext.ensureActive()
      val read = read(buffer)
      if (read < 0) break
      out.write(buffer, 0, read)
      copied += read
      onWriteProgress(copied)
    }
    copied
  }
