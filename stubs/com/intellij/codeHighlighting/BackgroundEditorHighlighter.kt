// Stand-in for the host IDE's background highlighting of a file editor; the stand-in highlights nothing.
package com.intellij.codeHighlighting

interface BackgroundEditorHighlighter
