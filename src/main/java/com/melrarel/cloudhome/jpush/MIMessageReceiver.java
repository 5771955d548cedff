/*
 * Declares an empty class with no fields or methods.
 */
package com.melrarel.cloudhome.jpush;

public class MIMessageReceiver {
}
