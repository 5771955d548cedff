/*
 * Holds a single stream type as an integer.
 */
package com.melrarel.cloudhome.entity

data class StreamModeEntity(
        var streamType: Int
)
