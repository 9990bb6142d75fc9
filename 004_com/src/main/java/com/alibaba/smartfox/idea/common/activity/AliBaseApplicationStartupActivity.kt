/*
 * Marker interface extending StartupActivity and adding no members.
 */
package com.alibaba.smartfox.idea.common.activity

import com.intellij.openapi.startup.StartupActivity

interface AliBaseApplicationStartupActivity : StartupActivity
