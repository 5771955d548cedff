/*
 * Declares an empty public class with no members or behaviour of its own.
 */
package com.melrarel.cloudhome.activity.add_equipment.zxing;

public class GlideEngine {
}
