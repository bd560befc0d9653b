// Stand-in for the annotation marking code visible for tests, so that the plug-in builds outside the IDE.
package org.jetbrains.annotations

@Retention(AnnotationRetention.BINARY)
annotation class VisibleForTesting
