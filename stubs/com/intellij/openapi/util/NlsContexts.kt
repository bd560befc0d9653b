// Stand-in for the host IDE's annotations of user-visible text kinds, so that the plug-in runs outside the IDE.
package com.intellij.openapi.util

object NlsContexts {
  @Retention(AnnotationRetention.BINARY) annotation class DialogMessage
  @Retention(AnnotationRetention.BINARY) annotation class Label
  @Retention(AnnotationRetention.BINARY) annotation class ProgressTitle
  @Retention(AnnotationRetention.BINARY) annotation class ModalProgressTitle
}

@Target(AnnotationTarget.TYPE, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class NlsSafe
