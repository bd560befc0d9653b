/*
 * Turns the outputs of a Jupyter code cell into the list of output data keys that the notebook
 * editor renders. extract accepts only code cells in Jupyter editors. extractImpl then walks the
 * cell's outputs in order. Each output first goes through extractOutputDataKeysForSwingTypes,
 * which asks extension-point providers and then applies built-in MIME handling. Outputs that get
 * no key there go to a JupyterDataKeyCollector along with a running web index, and the collector
 * is called once more with null after the loop. The finished list is reported to the feature
 * collector and returned; getOutputsForIndex resolves the cell ordinal to its outputs.
 */
package com.intellij.jupyter.core.jupyter.editor.outputs

import com.fasterxml.jackson.databind.node.TextNode
import com.intellij.jupyter.core.core.impl.file.BackedNotebookVirtualFile
import com.intellij.jupyter.core.editor.settings.JupyterDSettingsMarkdownRenderMode
import com.intellij.jupyter.core.editor.settings.JupyterSettings
import com.intellij.jupyter.core.fus.JupyterFeatureCollectorManager
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterDataKeyCollector
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.JupyterWebOutputInfo
import com.intellij.jupyter.core.jupyter.editor.outputs.webOutputs.appBasedApi.CommStorage
import com.intellij.jupyter.core.jupyter.helper.notebookFileOrNull
import com.intellij.jupyter.core.jupyter.helper.notebookOrNull
import com.intellij.jupyter.core.jupyter.helper.isJupyter
import com.intellij.jupyter.core.jupyter.nbformat.DisplayDataContainer
import com.intellij.jupyter.core.jupyter.nbformat.JupyterMetadata
import com.intellij.jupyter.core.jupyter.nbformat.JupyterNotebook
import com.intellij.jupyter.core.jupyter.nbformat.MimeType
import com.intellij.jupyter.core.jupyter.nbformat.MimeType.*
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterDisplayDataOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterErrorOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterExecuteResultOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutput
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterOutputs
import com.intellij.jupyter.core.jupyter.nbformat.outputs.JupyterStreamOutput
import com.intellij.notebooks.jupyter.core.jupyter.CellType
import com.intellij.notebooks.visualization.NotebookCellLines
import com.intellij.notebooks.visualization.NotebookIntervalPointer
import com.intellij.notebooks.visualization.NotebookIntervalPointerFactory
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKey
import com.intellij.notebooks.visualization.outputs.NotebookOutputDataKeyExtractor
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.Editor
import com.intellij.platform.ide.productMode.IdeProductMode

internal class JupyterOutputDataKeyExtractor : NotebookOutputDataKeyExtractor {
  /**
   * Returns null for non-Jupyter editors and non-code cells, but an empty list from extractImpl in
   * the other no-output cases.
   */
  override fun extract(editor: Editor, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey>? {
    if (!editor.isJupyter()) {
      return null
    }

    if (interval.type != CellType.CODE) {
      return null
    }

    return extractImpl(editor, interval)
  }

  /**
   * Only execute-result outputs carry an execution count into the browser key; display data,
   * streams and the trailing null call all pass null.
   */
  private fun JupyterWebOutputInfo.toResult(bundle: MutableList<NotebookOutputDataKey>, output: JupyterOutput?) {
    val executionCount =
      if (output is JupyterExecuteResultOutput) {
        output.executionCount
      }
      else {
        null
      }

    bundle.add(JupyterBrowserOutputDataKey(this, executionCount))
  }

  private fun extractImpl(editor: Editor, interval: NotebookCellLines.Interval): List<NotebookOutputDataKey> {
    // In frontend product mode no keys are produced at all.
    if (IdeProductMode.isFrontend()) return emptyList()
    // The interval ordinal is used directly as the notebook cell index, so a mismatch between
    // editor intervals and notebook cells yields no outputs.
    val outputs = getOutputsForIndex(editor, interval.ordinal) ?: return emptyList()
    val outputSequence = outputs.getOutputs()

    val result = arrayListOf<NotebookOutputDataKey>()

    // Counts only outputs accepted by the web collector. For outputs [error, html, html], where
    // neither html gets a swing key, the html outputs get web indices 0 and 1.
    var webOutputIndex = 0
    val webKeyCollector = JupyterDataKeyCollector()
    // One pointer is created per cell and passed to every external provider call for its outputs.
    val cellPointer = NotebookIntervalPointerFactory.get(editor).create(interval)

    // isLastForCell is true only for the final output in the sequence, whether or not that output
    // ends up as a swing key or a web key.
    outputSequence.forEachIndexed { outputIndex, output ->
      val swingOutputDataKey = extractOutputDataKeysForSwingTypes(editor, cellPointer, output, outputIndex == (outputSequence.size - 1))

      if (swingOutputDataKey != null) {
        result += swingOutputDataKey
        return@forEachIndexed
      }

      // outputs without a swing key are handed to the web output collector
      val outputInfo = webKeyCollector.createOutputInfo(Pair(output, webOutputIndex), interval, editor)

      // The index advances only when the collector accepts the output, so web indices stay
      // contiguous.
      if (outputInfo != null) {
        outputInfo.toResult(result, output)
        webOutputIndex++
      }
    }

    // pass null there, collector will handle this
    val markdownOutputInfo = webKeyCollector.createOutputInfo(null, interval, editor)

    if (markdownOutputInfo != null) {
      markdownOutputInfo.toResult(result, null)
    }

    // Feature usage collection sees the final list, including the web keys and any trailing key
    // from the null call.
    JupyterFeatureCollectorManager.getInstance().collectOutputTypes(editor, result)

    return result
  }

  private fun extractOutputDataKeysForSwingTypes(
    editor: Editor,
    cellPointer: NotebookIntervalPointer,
    output: JupyterOutput,
    isLastForCell: Boolean
  ): NotebookOutputDataKey? {
    // A null result here sends the output to the web collector in extractImpl.
    return when (output) {
      is JupyterDisplayDataOutput -> {
        val data = output.data
        // A widget view whose model_id is a string already present in the notebook's CommStorage
        // is left to the web path. Anything else falls through to the providers and built-in
        // detection.
        if (data.has(WIDGET_VIEW.mimeType)) {
          // CommStorage is initialised for the notebook file even when no model_id is found.
          // Without a notebook file the contains check is never true.
          val commStorage = editor.notebookFileOrNull?.let { CommStorage.getOrInit(it) }
          data.getAsJsonNode(WIDGET_VIEW.mimeType)?.get("model_id")?.let {
            if (it is TextNode) {
              val modelId = it.textValue()
              if (modelId != null) {
                if (commStorage?.contains(modelId) == true) {
                  // widget views with a known comm get no swing key
                  return null
                }
              }
            }
          }
        }
        // The count is non-null only when this display output is also a
        // JupyterExecuteResultOutput.
        val extractKeyFromExtension = extractDisplayKeyByExternalProvider(
          (output as? JupyterExecuteResultOutput)?.executionCount, editor, cellPointer, isLastForCell,
          data
        )
        // A key from an extension provider takes precedence over the built-in MIME handling.
        extractKeyFromExtension ?: detectSwingOutputRepresentation((output as? JupyterExecuteResultOutput)?.executionCount, data, output.metadata)
      }
      is JupyterStreamOutput -> {
        // todo: scenario: '\r' accounting, clearing the output from the last '\n'
        val externalStreamOutputKey = extractStreamKeyByExternalProvider(editor, cellPointer, output, isLastForCell)
        // Without a matching provider, stream text becomes a plain text key, typed STDERR only for
        // the stream named "stderr".
        if (externalStreamOutputKey?.matchFound == true) {
          return externalStreamOutputKey.result
        }
        else {
          return output.text.asTextOutputDataKey(executionCount = null, isStream = true, isError = output.name == "stderr")
        }
      }
      is JupyterErrorOutput -> output.asErrorOutputDataKey()
      else -> null
    }
  }

  private fun detectSwingOutputRepresentation(executionCount: Int?, data: DisplayDataContainer, metadata: JupyterMetadata): NotebookOutputDataKey? {
    // Only the first acceptable MIME type is tried, and a null result does not fall back to later
    // types. For example, markdown in NOTEBOOK_CEF mode returns null even if plain text is also
    // present.
    val firstSupportedType = MimeType.getFirstAcceptableMimeTypeNotWidget(data.items.toList()) ?: return null
    val mimeType = firstSupportedType.mimeType
    return when (firstSupportedType) {
      TEXT_PLAIN -> {
        // Jupyter protocol writes that "text/plain" value must be either String or List<String>
        // so we invoke getAsMultiline because we expect multiline string here
        data.getAsMultiline(mimeType)
          ?.asTextOutputDataKey(executionCount = executionCount, isStream = false, isError = false)
      }
      IMAGE_PNG -> {
        data.getAsString(mimeType)?.let {
          // Returning null hands this PNG to the web collector instead of the image key.
          if (it.contains("acTL")) { // skip apng
            return null
          }

          JupyterImageOutputDataKey(it,
                                    JupyterOutputImageFormats.PNG,
                                    getImageSizeFromMetadata(metadata, IMAGE_PNG),
                                    executionCount)

        }
      }
      IMAGE_JPG -> {
        data.getAsString(mimeType)?.let {
          JupyterImageOutputDataKey(it,
                                    JupyterOutputImageFormats.JPEG,
                                    getImageSizeFromMetadata(metadata, IMAGE_JPG),
                                    executionCount)
        }
      }
      IMAGE_BMP -> {
        data.getAsString(mimeType)?.let {
          JupyterImageOutputDataKey(it,
                                    JupyterOutputImageFormats.BMP,
                                    getImageSizeFromMetadata(metadata, IMAGE_BMP),
                                    executionCount)
        }
      }
      APPLICATION_JSON -> {
        JupyterJsonDataKey.extract(data.json, executionCount)
      }
      TEXT_MARKDOWN -> {
        val text = data.getAsString(mimeType) ?: return null

        // In NOTEBOOK_CEF mode markdown is left to the web collector rather than rendered as a
        // swing key.
        if (JupyterSettings.getInstance().markdownRenderMode == JupyterDSettingsMarkdownRenderMode.NOTEBOOK_CEF) {
          null
        }
        else {
          JupyterMarkdownOutputDataKey(text)
        }
      }
      // SVG always yields null here, so it is handled by the web collector.
      IMAGE_SVG -> {
        null
      }
      // The when lists every MimeType entry, so these types explicitly yield null and leave the
      // output to the web path.
      TEXT_HTML, GIF, WIDGET_VIEW, LATEX, DEBUG, GEO_JSON, APPLICATION_JAVASCRIPT, VDOM_PATTERN, VND_PATTERN, EMPTY, UNKNOWN, KOTLIN_DATAFRAME, LETS_PLOT -> null
    }
  }

  /**
   * A size is returned only when the metadata holds an object under this MIME type with both width
   * and height. Doubles are truncated by toInt, so 400.7 becomes 400, and a missing dimension
   * gives null.
   */
  private fun getImageSizeFromMetadata(metadata: JupyterMetadata, mimeType: MimeType): JupyterImageOutputDataKey.Size? {
    val imageMetadata = metadata.getObject(mimeType.mimeType) ?: return null

    val (width, height) = imageMetadata.let {
      it.getDouble("width")?.toInt() to
        it.getDouble("height")?.toInt()
    }

    return JupyterImageOutputDataKey.Size(width ?: return null, height ?: return null)
  }

  private fun extractDisplayKeyByExternalProvider(executionCount: Int?,
                                                  editor: Editor,
                                                  cellPointer: NotebookIntervalPointer,
                                                  isLastForCell: Boolean,
                                                  data: DisplayDataContainer): NotebookOutputDataKey? {
    // Because of lazy, the virtual file is resolved only when the first provider is invoked, and
    // at most once per call.
    val notebookFile by lazy {
      editor.virtualFile?.let { BackedNotebookVirtualFile.takeIfBacked(it) }
    }
    // The first provider returning a non-null key wins, so extension order decides between
    // competing providers.
    return NotebookDisplayOutputDataKeyExtractor.EP_NAME.extensionList.firstNotNullOfOrNull {
      it.extractKey(editor, notebookFile, data, executionCount, cellPointer, isLastForCell)
    }
  }

  private fun extractStreamKeyByExternalProvider(
    editor: Editor,
    cellPointer: NotebookIntervalPointer,
    output: JupyterOutput,
    isLastForCell: Boolean
  ): NotebookStreamOutputDataKeyExtractor.ExtractionResult? {
    return NotebookStreamOutputDataKeyExtractor.EP_NAME.extensionList.firstNotNullOfOrNull {
      // Results with matchFound false are turned into null, so the search moves on to the next
      // provider.
      it.extractKey(editor, cellPointer, output, isLastForCell).takeIf { key -> key.matchFound }
    }
  }
  
  private fun List<String>.asTextOutputDataKey(
    executionCount: Int?,
    isStream: Boolean,
    isError: Boolean
  ): JupyterTextOutputDataKey {
    return JupyterTextOutputDataKey(
      this,
      executionCount,
      isStream = isStream,
      type = if (isError) JupyterTextOutputDataKey.OutputType.STDERR else JupyterTextOutputDataKey.OutputType.STDOUT
    )
  }

  private fun JupyterErrorOutput.asErrorOutputDataKey(): JupyterErrorOutputDataKey {
    val exceptionType = ename
    val exceptionValue = evalue
    // Traceback parts are joined by newlines without a trailing one: ["a","b","c"] becomes
    // ["a\n","b\n","c"].
    val traceback = traceback.mapIndexed { index, string ->
      // don't add newline symbol for the last part of the stacktrace
      if (index != traceback.size - 1)  {
        "${string}\n"
      } else {
        string
      }
    }

    return JupyterErrorOutputDataKey(
      exceptionType,
      exceptionValue,
      traceback
    )
  }
}

fun getOutputsForIndex(editor: Editor, index: Int): JupyterOutputs? {
  val notebook: JupyterNotebook = editor.notebookOrNull ?: return null
  // Valid indices are 0 up to cellsCount minus one; anything else is logged and gives null.
  return if (index in 0..<notebook.cellsCount()) {
    notebook.getCellOrNull(index)?.outputs
  }
  else {
    // The interval count is logged next to the cell count to help spot a disagreement between
    // editor intervals and notebook cells.
    logger<JupyterOutputDataKeyExtractor>().error("cell index is invalid: $index, cells size: ${notebook.cellsCount()}, intervals size: ${NotebookCellLines.get(editor).intervals.size}")
    null
  }
}
