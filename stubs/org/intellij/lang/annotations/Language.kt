// Stand-in for the annotation that marks a string as code of a given language, so that the plug-in builds outside the IDE.
package org.intellij.lang.annotations

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.LOCAL_VARIABLE, AnnotationTarget.FUNCTION)
annotation class Language(val value: String)
