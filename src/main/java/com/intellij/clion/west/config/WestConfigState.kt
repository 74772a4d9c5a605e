package com.intellij.clion.west.config
