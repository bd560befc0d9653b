package com.intellij.jupyter.core.fus

/**
 * Kind of a cell's error output, by the exception name ("ename") the kernel reports.
 */
enum class JupyterErrorType {
  SYNTAX_ERROR,
  INDENTATION_ERROR,
  NAME_ERROR,
  TYPE_ERROR,
  VALUE_ERROR,
  ATTRIBUTE_ERROR,
  KEY_ERROR,
  INDEX_ERROR,
  IMPORT_ERROR,
  MODULE_NOT_FOUND_ERROR,
  ZERO_DIVISION_ERROR,
  FILE_NOT_FOUND_ERROR,
  RUNTIME_ERROR,
  ASSERTION_ERROR,
  KEYBOARD_INTERRUPT,
  OTHER;

  companion object {
    /** "NameError" gives [NAME_ERROR]; a name not listed, or none, gives [OTHER]. */
    fun parse(ename: String?): JupyterErrorType {
      // "builtins.ZeroDivisionError" becomes "ZeroDivisionError", then "ZERO_DIVISION_ERROR". An
      // all-caps prefix such as "OSError" becomes "OSERROR" and falls to OTHER.
      val name = ename?.substringAfterLast('.')?.replace(Regex("([a-z])([A-Z])"), "$1_$2")?.uppercase() ?: return OTHER
      return entries.firstOrNull { it.name == name } ?: OTHER
    }
  }
}
