package com.intellij.jupyter.core.editor

import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class NotebookEditorTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `typing into a cell and saving keeps the other cells`() {
    NotebookFixture(dir, "n.ipynb", NotebookFixture.notebook("python", "code" to "x = 1", "markdown" to "# T")).use { f ->
      assertTrue(f.fileEditor is JupyterFileEditor)
      assertEquals("#%%\nx = 1\n#%% md\n# T", f.text)
      f.edt {
        WriteCommandAction.runWriteCommandAction(f.project) { f.editor.document.insertString(f.editor.document.getLineEndOffset(1), "0") }
        FileDocumentManager.getInstance().saveDocument(f.editor.document)
      }
      val saved = jacksonTree(dir.resolve("n.ipynb"))
      assertEquals("x = 10", saved["cells"][0]["source"].joinToString("") { it.asText() })
      assertEquals("# T", saved["cells"][1]["source"].joinToString("") { it.asText() })
    }
  }

  private fun jacksonTree(path: Path) = com.intellij.jupyter.core.jackson.readTree(Files.readString(path))
}
