/*
 * Keeps the structure view's sorting choices per project in the workspace file: an order mode plus
 * two flags for moving error or declined items, and non-executed items, to the top. Each public
 * property reads and writes the persisted State directly. getInstance returns the project-level
 * service that holds them.
 */
package com.intellij.jupyter.core.jupyter.structure.sorting

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
@com.intellij.openapi.components.State(
  name = "JupyterStructureSortingOptionsState",
  storages = [Storage(StoragePathMacros.WORKSPACE_FILE)],
)
class JupyterStructureSortingOptionsState : SimplePersistentStateComponent<JupyterStructureSortingOptionsState.State>(State()) {
  enum class SortBy {
    CELLS_ORDER,
    EXECUTION_ORDER,
  }

  class State : BaseState() {
    /**
     * Defaults to cell order; both flags below default to false.
     */
    var sortBy by enum(SortBy.CELLS_ORDER)
    var areErrorsAndDeclinedOnTop by property(false)
    var areNonExecutedOnTop by property(false)
  }

  var sortBy: SortBy
    get() = state.sortBy
    set(value) {
      state.sortBy = value
    }

  var areErrorsAndDeclinedOnTop: Boolean
    get() = state.areErrorsAndDeclinedOnTop
    set(value) {
      state.areErrorsAndDeclinedOnTop = value
    }

  var areNonExecutedOnTop: Boolean
    get() = state.areNonExecutedOnTop
    set(value) {
      state.areNonExecutedOnTop = value
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): JupyterStructureSortingOptionsState {
      // Returns the single instance registered for this project, so every caller sees and changes
      // the same settings.
      return project.service()
    }
  }
}
