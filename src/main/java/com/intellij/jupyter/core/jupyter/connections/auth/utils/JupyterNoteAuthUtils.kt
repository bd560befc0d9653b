package com.intellij.jupyter.core.jupyter.connections.auth.utils

import java.net.URI

object JupyterNoteAuthUtils {
  /** The user of a hub URL `.../user/NAME/...`, or null. */
  fun getUserFromPath(uri: URI): String? {
    val segments = uri.path.orEmpty().split('/').filter { it.isNotEmpty() }
    val index = segments.indexOf("user")
    // For "/hub/user/u1/lab" this gives "u1". The first "user" segment counts. Null when "user" is
    // absent or is the last segment.
    return if (index >= 0) segments.getOrNull(index + 1) else null
  }
}
