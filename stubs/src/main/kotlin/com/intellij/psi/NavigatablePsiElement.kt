// Stand-in of the host platform: a code element the editor can navigate to.
package com.intellij.psi

interface NavigatablePsiElement
