/*
 * Each test starts a fresh application in unit-test mode and gets its own temp folder. Notebooks
 * are written there, opened through FileDocumentManager to read the text the editor sees, and
 * saved back so the JSON on disk can be compared. NOTEBOOK holds one markdown cell and one code
 * cell with an output, tags and notebook metadata.
 */
package com.intellij.jupyter.core

import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.intellij.jupyter.core.core.impl.file.JupyterNotebookLanguageUtils
import com.intellij.lang.PythonLanguage
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.limits.FileSizeLimit
import com.intellij.openapi.vfs.transformer.TextPresentationTransformer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Opening and saving .ipynb files through the transformer and size limit that plugin.xml registers. */
class NotebookFileTest {
  @TempDir
  lateinit var dir: Path

  @BeforeEach
  fun start() {
    ApplicationManager.start(unitTestMode = true)
  }

  @AfterEach
  fun stop() = ApplicationManager.stop()

  private fun file(name: String, text: String): VirtualFile =
    LocalFileSystem.getInstance().findFileByNioFile(Files.writeString(dir.resolve(name), text))!!

  private fun open(file: VirtualFile): String = FileDocumentManager.getInstance().getDocument(file)!!.getText()

  private fun save(file: VirtualFile) = FileDocumentManager.getInstance().saveDocument(FileDocumentManager.getInstance().getDocument(file)!!)

  @Test
  fun `a notebook opens as marker lines and sources, with its language`() {
    val file = file("demo.ipynb", NOTEBOOK)
    // Markdown cells start with '#%% md' and code cells with a bare '#%%'; outputs and metadata
    // are left out of the text.
    assertEquals("#%% md\n# Title\nSome text\n#%%\nprint(\"hi\")", open(file))
    assertEquals(PythonLanguage, JupyterNotebookLanguageUtils.getNotebookLanguage(file))
  }

  @Test
  fun `saving keeps cells, outputs, metadata and the line separator`() {
    // Only real line breaks change: the \n escapes inside JSON strings are literal text in the raw
    // string and stay as they are.
    val crlf = NOTEBOOK.replace("\n", "\r\n")
    val file = file("demo.ipynb", crlf)
    open(file)
    save(file)
    val saved = Files.readString(dir.resolve("demo.ipynb"))
    // Compared as JSON trees, so key order and spacing do not count.
    assertEquals(jackson.readTree(NOTEBOOK), jackson.readTree(saved))
    // Removing every \r\n leaves no bare \n, so each line break was written as CRLF.
    assertTrue(saved.contains("\r\n") && !saved.replace("\r\n", "").contains("\n"))
  }

  @Test
  fun `empty, plain and broken files`() {
    // An empty file and unparsable JSON both open as one empty code cell, while "x = 1" opens
    // unchanged.
    assertEquals("#%%\n", open(file("empty.ipynb", "")))
    assertEquals("x = 1", open(file("plain.ipynb", "x = 1")))
    assertEquals("#%%\n", open(file("broken.ipynb", "{ not json")))

    val empty = file("written.ipynb", "")
    // Calling the transformer directly on NOTEBOOK gives the same text and, as the last check
    // shows, writes NOTEBOOK into the file.
    val transformer = TextPresentationTransformer.forFile(empty)!!
    assertEquals("#%% md\n# Title\nSome text\n#%%\nprint(\"hi\")", transformer.fromPersistent(NOTEBOOK, empty).toString())
    assertEquals(NOTEBOOK, Files.readString(dir.resolve("written.ipynb")))
  }

  @Test
  fun `a string longer than the JSON reader's default limit opens and is saved whole`() {
    val json = jackson.readTree(NOTEBOOK) as ObjectNode
    (json["cells"][1]["outputs"][0]["text"] as ArrayNode).add("x".repeat(20_100_000))
    val file = file("long.ipynb", jackson.writeValueAsString(json))
    assertEquals("#%% md\n# Title\nSome text\n#%%\nprint(\"hi\")", open(file))
    save(file)
    // The long string survives the round trip whole.
    assertEquals(json, jackson.readTree(Files.readString(dir.resolve("long.ipynb"))))
  }

  @Test
  fun `notebooks may be larger than other files`() {
    // ipynb files may load at least 300 MiB, while txt keeps the default limit.
    assertTrue(FileSizeLimit.getContentLoadLimit("ipynb") >= 300 * 1024 * 1024)
    assertEquals(FileSizeLimit.defaultContentLoadLimit, FileSizeLimit.getContentLoadLimit("txt"))
  }

  companion object {
    /**
     * trimIndent strips the shared indentation, and the appended "\n" makes the fixture end with a
     * newline.
     */
    val NOTEBOOK: String = """
      {
       "cells": [
        {
         "cell_type": "markdown",
         "id": "a1",
         "metadata": {},
         "source": [
          "# Title\n",
          "Some text"
         ]
        },
        {
         "cell_type": "code",
         "execution_count": 3,
         "id": "b2",
         "metadata": {
          "tags": [
           "x"
          ]
         },
         "outputs": [
          {
           "name": "stdout",
           "output_type": "stream",
           "text": [
            "hi\n"
           ]
          }
         ],
         "source": [
          "print(\"hi\")"
         ]
        }
       ],
       "metadata": {
        "kernelspec": {
         "display_name": "Python 3",
         "language": "python",
         "name": "python3"
        },
        "language_info": {
         "name": "python"
        }
       },
       "nbformat": 4,
       "nbformat_minor": 5
      }
    """.trimIndent() + "\n"
  }
}
