// Stand-in for the host IDE's collection extension functions, so that the plug-in runs outside the IDE.
package com.intellij.util.containers

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}
