package com.intellij.jupyter.core.console
