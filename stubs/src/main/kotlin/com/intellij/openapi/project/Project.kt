// Stand-in of the host platform: an open project, rooted at its folder.
package com.intellij.openapi.project

class Project(val basePath: String?)
