/*
 * Defines a Person subclass that adds a number and a score and always sets sex to "male" in its
 * constructor.
 */
package com.melrarel.cloudhome.activity.backplay

class Student: Person {

    var no: String
    var score: Int
    override var sex: String
    constructor(name: String, age: Int, no: String, score: Int) : super(name, age) {
        this.no = no
        this.score = score
        sex = "male"
    }

    fun mk(){
        val p = Person("",8)
        val data = Data("","")
        data.copy(arg3 = "sddd")
    }
}
