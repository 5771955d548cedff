/*
 * Two sharing permission flags, both false by default.
 */
package com.melrarel.cloudhome.entity

data class SharedPermissionEntity(
        var pushMsg:Boolean = false,
        var controlDev:Boolean = false
)
