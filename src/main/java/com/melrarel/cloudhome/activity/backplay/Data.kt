/*
 * Holds three strings; the third is nullable and can be left out.
 */
package com.melrarel.cloudhome.activity.backplay

data class Data(var arg1: String, var arg2: String, var arg3: String? = "") {

}
