package com.intellij.clion.openfolder.fus

// Error types whose event log value names the success case rather than the failure
private val invertedErrorTypes = listOf(CCppPropertiesErrorType.PARSING_FAILED, CCppPropertiesErrorType.TOOLCHAIN_CREATION_FAILED)
