// Stand-in of the host platform: client sessions (the stand-in is one local client).
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

class ClientAppSession

class ClientProjectSession(val project: Project)
