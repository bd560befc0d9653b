/*
 * Describes a kernel language: name, version, MIME type and extension are required, and the last
 * three default to null.
 */
package com.intellij.jupyter.core.jupyter.connections.execution.message

data class LanguageInfo(
    val name : String,
    val version : String,
    val mimetype : String,
    val fileExtension: String,
    val pygmentsLexer: String? = null,
    val codemirrorMode: String? = null,
    val nbconvertExporter: String? = null,
)
