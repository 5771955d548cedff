/*
 * Declares an empty class with no fields or methods.
 */
package com.melrarel.cloudhome.utils;

public class AlertUtil {
}
