// Stand-in for the host IDE's exception for operations that cannot be done, so that the plug-in runs outside the IDE.
package com.intellij.util

open class IncorrectOperationException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
