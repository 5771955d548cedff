/*
 * Open base holding name, age and overridable sex; construction prints a message.
 */
package com.melrarel.cloudhome.activity.backplay

open class Person constructor(var name: String, var age: Int) {
    open var sex:String ="unknow"
    init {
        println("基类初始化")
    }
}
