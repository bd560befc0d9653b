/*
 * Tests the notebook structure view by building it the way the host does, from the file editor's
 * structure view builder, on the EDT. Each test opens a notebook fixture in a temporary directory,
 * drives it through registered actions, real cell runs, settings changes or extensions, and then
 * compares the view's tree text (two spaces of indent per level) or its selected rows. Cell runs
 * go through the kernel and are awaited by polling, so the helpers must be used in order: move the
 * caret, act, then wait.
 */
package com.intellij.jupyter.core.structure

import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.newStructureView.StructureViewComponent
import com.intellij.ide.util.treeView.smartTree.Filter
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.ide.util.treeView.smartTree.TreeElementWrapper
import com.intellij.jupyter.core.NotebookFixture
import com.intellij.jupyter.core.NotebookFixture.Companion.notebook
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.editor.settings.JupyterStructureShowHeadingNumbersMode
import com.intellij.jupyter.core.executor.JupyterExecutionState
import com.intellij.jupyter.core.jupyter.editor.JupyterFileEditorProvider
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewCellElement
import com.intellij.jupyter.core.jupyter.structure.elements.JupyterStructureViewElementsRetriever
import com.intellij.jupyter.core.jupyter.structure.filters.JupyterStructureViewFiltersProvider
import com.intellij.jupyter.core.jupyter.structure.model.JupyterStructureElementState
import com.intellij.navigation.ItemPresentation
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.ui.ProgressStatus
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUiKind
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Disposer
import org.jetbrains.plugins.notebooks.psi.jupyter.psi.impl.JupyterPsiCellImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import javax.swing.tree.DefaultMutableTreeNode

/** The structure view of a notebook, as the host builds it from the editor's builder. */
class StructureViewTest {
  @TempDir
  lateinit var dir: Path

  /**
   * Each pair is a cell type and its source, placed in a python notebook; every test closes the
   * fixture through use.
   */
  private fun open(vararg cells: Pair<String, String>) = NotebookFixture(dir, "nb.ipynb", notebook("python", *cells))

  /**
   * The builder must exist; the view is registered with the file editor so that it is disposed
   * when the editor is.
   */
  private fun NotebookFixture.view(): StructureViewComponent = edt {
    (fileEditor.getStructureViewBuilder()!!.createStructureView(fileEditor, project) as StructureViewComponent).also { Disposer.register(fileEditor, it) }
  }

  private fun NotebookFixture.tree(view: StructureViewComponent) = edt { view.treeText() }

  /**
   * Rows count only visible nodes; headings and code cells are both cell elements, so row 0 may be
   * a heading.
   */
  private fun NotebookFixture.node(view: StructureViewComponent, row: Int) =
    edt { ((view.tree.getPathForRow(row).lastPathComponent as DefaultMutableTreeNode).userObject as TreeElementWrapper).value as JupyterStructureViewCellElement }

  /**
   * Null when the editor has no execution state or the cell was never run.
   */
  private fun NotebookFixture.status(ordinal: Int) = JupyterExecutionState.getJupyterExecutionState(editor)?.getProgressStatus(ordinal)

  /** Runs the cell at [ordinal] as the user does (caret in it, run action) and waits until it has stopped. */
  private fun NotebookFixture.run(ordinal: Int) {
    edt { editor.caretModel.moveToOffset(NotebookCellLines.get(editor).getCell(ordinal).getContentRange(editor).startOffset) }
    action("NotebookRunCellAction")
    // Both the normal and the error end count as stopped; a cell that never stops ends in the
    // timeout.
    until { status(ordinal) in setOf(ProgressStatus.STOPPED_OK, ProgressStatus.STOPPED_ERROR) }
  }

  private fun until(check: () -> Boolean) {
    // 1200 checks 100 ms apart, about two minutes, before the test fails.
    repeat(1200) { if (check()) return; Thread.sleep(100) }
    error("timed out")
  }

  @Test
  fun `headings nest their sections and code cells show their first line`() = open(
    "markdown" to "# Intro\ntext", "code" to "# load\nx = 1", "markdown" to "## Details\n### Deep", "code" to "\nprint(x)",
    "raw" to "r", "markdown" to "no heading", "markdown" to "# Second", "code" to "y = 2",
  ).use { f ->
    val expected = "1 Intro\n  load\n  1.1 Details\n    1.1.1 Deep\n      print(x)\n2 Second\n  y = 2\n"
    // The raw cell and the markdown cell without a heading get no node; a leading comment marker
    // and a leading blank line are skipped, and code nests under the nearest heading above it.
    assertEquals(expected, f.tree(f.view()))
    // The provider's builder, for a file without a selected editor, gives the same tree.
    val builder = JupyterFileEditorProvider().getStructureViewBuilder(f.project, f.file)!!
    assertEquals(expected, f.edt { (builder.createStructureView(f.fileEditor, f.project) as StructureViewComponent).also { Disposer.register(f.fileEditor, it) }.treeText() })
    // With this property false the editor offers no builder of its own.
    System.setProperty("jupyter.new.structure.view", "false")
    try {
      assertNull(f.edt { f.fileEditor.getStructureViewBuilder() }) // the Markdown view it falls back to is not installed
    }
    finally {
      // Cleared in finally so later tests see the default view.
      System.clearProperty("jupyter.new.structure.view")
    }
  }

  @Test
  fun `display modes of code cells and heading numbers rebuild the view`() = open(
    "markdown" to "# Title", "code" to "# commented\nx = 1", "code" to "y = 2", "markdown" to "## Sub",
  ).use { f ->
    val view = f.view()
    // Only code cells that start with a comment are listed, so "y = 2" is gone.
    f.action("JupyterStructureShowCommentedPythonCellsAction")
    assertEquals("1 Title\n  commented\n  1.1 Sub\n", f.tree(view))
    f.action("JupyterStructureShowNoPythonCellsAction")
    assertEquals("1 Title\n  1.1 Sub\n", f.tree(view))
    f.action("JupyterStructureShowAllPythonCellsAction")
    // Numbering all nodes gives the code cells numbers too, e.g. 1.1 commented, 1.2 y = 2 and 1.3
    // Sub under 1 Title.
    f.action("JupyterStructureShowHeadingNumbersAllAction")
    assertEquals("1 Title\n  1.1 commented\n  1.2 y = 2\n  1.3 Sub\n", f.tree(view))
    f.action("JupyterStructureShowNoHeadingNumbersAction")
    assertEquals("Title\n  commented\n  y = 2\n  Sub\n", f.tree(view))
    // A change of the settings told on their topic rebuilds the view too.
    val settings = JupyterSettings.getInstance()
    // The copy serves as the old settings passed to the change notice.
    val before = settings.clone()
    settings.showHeadingNumbersInStructureMode = JupyterStructureShowHeadingNumbersMode.MARKDOWN_ONLY
    f.edt { JupyterSettings.settingsChanged(before, settings) }
    // MARKDOWN_ONLY numbers the headings only, while the code cells stay listed.
    assertEquals("1 Title\n  commented\n  y = 2\n  1.1 Sub\n", f.tree(view))
  }

  @Test
  fun `the selected cell is selected in the view and a node navigates to its cell`() = open(
    "markdown" to "# A", "code" to "a = 1", "markdown" to "# B", "code" to "b = 2",
  ).use { f ->
    val view = f.view()
    // After this rebuild, the selection checks below prove that the view matches new elements
    // rather than old ones.
    f.action("ErrorsAndDeclinedOnTopToggleAction") // a rebuild: the view's elements are new ones
    f.edt { f.editor.caretModel.moveToOffset(f.editor.document.getLineStartOffset(7)) }
    assertEquals(3, f.edt { view.tree.selectionRows!!.single() })
    // Row 1 is "a = 1"; navigating from it moves the caret into that cell, and the selection stays
    // on row 1.
    f.edt { view.tree.setSelectionRow(1); f.node(view, 1).navigate(true) }
    assertEquals(3, f.edt { f.editor.document.getLineNumber(f.editor.caretModel.offset) })
    assertEquals(1, f.edt { view.tree.selectionRows!!.single() })
  }

  @Test
  fun `sort by execution order and pin errors or non-executed cells on top, within their section`() = open(
    "markdown" to "# S", "code" to "import time\ntime.sleep(1.5)", "code" to "1 / 0", "code" to "c = 3", "code" to "d = 4",
  ).use { f ->
    val view = f.view()
    // Runs finish in the order c = 3, then the sleeping cell, then 1 / 0 with an error; d = 4 is
    // never run.
    f.run(3); f.run(1); f.run(2)
    fun order(vararg actions: String): String {
      actions.forEach { f.action(it) }
      // Only the indented lines, the code cells under heading S, take part in the order.
      return f.tree(view).lines().filter { it.startsWith("  ") }.joinToString(",") { it.trim() }
    }
    assertEquals("import time,1 / 0,c = 3,d = 4", order())
    // Finished cells follow their run order and the cell never run comes last.
    assertEquals("c = 3,import time,1 / 0,d = 4", order("JupyterStructureSortByExecutionOrderAction"))
    // The failed cell moves to the front, and the rest keep their execution order.
    assertEquals("1 / 0,c = 3,import time,d = 4", order("ErrorsAndDeclinedOnTopToggleAction"))
    // With this toggle the never-run d = 4 leads, and 1 / 0 goes back to its execution place.
    assertEquals("d = 4,c = 3,import time,1 / 0", order("NonExecutedOnTopToggleAction"))
    // In cells order the pins apply to the top level only: a section keeps its cells in document order.
    assertEquals("import time,1 / 0,c = 3,d = 4", order("JupyterStructureSortByCellsOrderAction"))
  }

  @Test
  fun `in execution order a running cell, without an end time yet, comes after the finished ones`() = open(
    "markdown" to "# S", "code" to "# a\nimport time\ntime.sleep(1.2)", "code" to "# running\nimport time\ntime.sleep(60)", "code" to "c = 3",
  ).use { f ->
    val view = f.view()
    // Both cells finish before cell 2 starts, so they have end times.
    f.run(3); f.run(1)
    f.edt { f.editor.caretModel.moveToOffset(NotebookCellLines.get(f.editor).getCell(2).getContentRange(f.editor).startOffset) }
    f.action("NotebookRunCellAction")
    // The sort is applied only once cell 2 is running, so it has no end time yet.
    until { f.status(2) == ProgressStatus.RUNNING }
    f.action("JupyterStructureSortByExecutionOrderAction")
    assertEquals("c = 3,a,running", f.tree(view).lines().filter { it.startsWith("  ") }.joinToString(",") { it.trim() })
    // The interrupt and the wait keep the 60-second sleep from running past the test.
    f.action("JupyterInterruptKernelAction")
    until { f.status(2) != ProgressStatus.RUNNING }
  }

  @Test
  fun `runs refresh the view, and a node runs its cell or its whole section`() = open(
    "markdown" to "# A", "code" to "a = 1", "markdown" to "# B", "code" to "b = 2", "code" to "c = 3",
  ).use { f ->
    val view = f.view()
    // Selects the row and performs the section run action as from the view's popup, with the tree
    // as the context component.
    fun runSection(row: Int) = f.edt {
      view.tree.setSelectionRow(row)
      val action = ActionManager.getInstance().getAction("JupyterRunSectionAction")!!
      val context = DataContext { mapOf(PlatformDataKeys.CONTEXT_COMPONENT.name to view.tree, CommonDataKeys.PROJECT.name to f.project)[it] }
      ActionUtil.performAction(action, AnActionEvent.createEvent(action, context, null, "StructureViewPopup", ActionUiKind.POPUP, null))
    }
    // Row 1 is the code cell "a = 1", so only that cell runs.
    runSection(1)
    until { f.node(view, 1).getExecutionState() == JupyterStructureElementState.COMPLETED }
    assertEquals("[1]", f.node(view, 1).executionCountString)
    // The heading above it reports the state of its section too.
    assertEquals(JupyterStructureElementState.COMPLETED, f.node(view, 0).getExecutionState())
    // Cells 3 and 4 were not run and so have no status.
    assertEquals(listOf(null, null), listOf(f.status(3), f.status(4)))
    // Row 2 is heading B; its section runs B's two code cells, whose counts go on from the first
    // run.
    runSection(2)
    until { (2..4).all { f.node(view, it).getExecutionState() == JupyterStructureElementState.COMPLETED } }
    assertEquals(listOf("[2]", "[3]"), (3..4).map { f.node(view, it).executionCountString })
  }

  @Test
  fun `extensions add elements to code cells and filter nodes`() = open("code" to "def f(): pass", "code" to "_hidden = 1").use { f ->
    val retriever = object : JupyterStructureViewElementsRetriever {
      // Adds one childless node per `def name` in the cell source.
      override fun getStructureElements(psiCell: JupyterPsiCellImpl): List<TreeElement> =
        Regex("def (\\w+)").findAll(psiCell.source).map { leaf(it.groupValues[1]) }.toList()
    }
    val provider = object : JupyterStructureViewFiltersProvider {
      override val filters: Array<Filter> get() = arrayOf(object : Filter {
        // Hides every node whose text starts with an underscore, so the "_hidden = 1" cell drops
        // out.
        override fun isVisible(treeNode: TreeElement) = !treeNode.getPresentation().getPresentableText()!!.startsWith("_")
      })
    }
    // Both extensions are registered with the file editor as their disposable, so they are removed
    // along with it.
    ExtensionPointName<JupyterStructureViewElementsRetriever>("com.intellij.jupyter.core.jupyterStructureViewElementsRetriever").registerExtension(retriever, f.fileEditor)
    ExtensionPointName<JupyterStructureViewFiltersProvider>("com.intellij.jupyter.core.jupyterStructureViewFiltersProvider").registerExtension(provider, f.fileEditor)
    // The retriever's node for f sits one level under its cell.
    assertEquals("def f(): pass\n  f\n", f.tree(f.view()))
  }

  /**
   * A node with text only, no icon and no children.
   */
  private fun leaf(name: String) = object : StructureViewTreeElement {
    override fun getValue() = name
    override fun getPresentation() = object : ItemPresentation {
      override fun getPresentableText() = name
      override fun getIcon(unused: Boolean) = null
    }
    override fun getChildren() = emptyArray<TreeElement>()
  }
}
