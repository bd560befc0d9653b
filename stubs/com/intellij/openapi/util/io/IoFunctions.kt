// Stand-in for the host IDE's path helpers, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util.io

import java.nio.file.InvalidPathException
import java.nio.file.Path

/** This string as a path; null when it is not a valid one. */
fun String.toNioPathOrNull(): Path? = try {
  Path.of(this)
}
catch (e: InvalidPathException) {
  null
}
