// Stand-in for the host IDE's helpers of user data, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

/** Removes the value of [key] and returns it. */
fun <T> UserDataHolder.removeUserData(key: Key<T>): T? = getUserData(key).also { putUserData(key, null) }
