// Stand-in for the host IDE's sortable unique id generator, so that the plug-in runs outside the IDE.
package com.intellij.util.io

import java.security.SecureRandom

/** Ids of a time part and a random part, in hex, so later ids sort after earlier ones. */
object Ksuid {
  private val random = SecureRandom()

  @JvmStatic
  fun generate(): String {
    val bytes = ByteArray(16).also(random::nextBytes)
    return "%012x".format(System.currentTimeMillis()) + bytes.joinToString("") { "%02x".format(it) }
  }
}
