/*
 * A plain class holding a system message's fields, without data-class equality.
 */
package com.melrarel.cloudhome.entity

class SystemMsgEntity(
    var rawId: Int,
    var id: Int,
    var valid: Int,
    var title: String,
    var description: String,
    var code: String,
    var type: Int,
    var dataParam: String,
    var smCnt: Int
)
