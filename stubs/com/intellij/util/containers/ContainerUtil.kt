// Stand-in for the host IDE's collection helpers, so that the plug-in runs outside the IDE.
package com.intellij.util.containers

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ContainerUtil {
  /** A thread-safe set holding its elements weakly. */
  @JvmStatic
  fun <T> createWeakSet(): MutableSet<T> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<T, Boolean>()))

  @JvmStatic
  fun <T> createLockFreeCopyOnWriteList(): MutableList<T> = CopyOnWriteArrayList()
}
