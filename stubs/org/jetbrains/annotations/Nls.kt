// Stand-in for the localization annotations that the host IDE's code carries, so that the plug-in builds outside the IDE.
package org.jetbrains.annotations

@Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.CLASS, AnnotationTarget.PROPERTY_GETTER)
annotation class Nls(val capitalization: Capitalization = Capitalization.NotSpecified) {
  enum class Capitalization { NotSpecified, Title, Sentence }
}

@Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER,
        AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.CLASS)
annotation class NonNls

@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.TYPE)
annotation class PropertyKey(val resourceBundle: String)
