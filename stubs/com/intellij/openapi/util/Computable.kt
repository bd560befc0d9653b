// Stand-in for the host IDE's small functional types, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

fun interface Computable<T> {
  fun compute(): T
}

fun interface ThrowableComputable<T, E : Throwable> {
  fun compute(): T
}
