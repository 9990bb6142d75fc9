// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.project

import com.intellij.openapi.vfs.VirtualFile

/** The project's base folder, or null when it has none. */
fun Project.guessProjectDir(): VirtualFile? = ProjectUtil.guessProjectDir(this)
