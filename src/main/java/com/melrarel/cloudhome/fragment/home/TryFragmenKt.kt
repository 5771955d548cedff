/*
 * Declares file-private key strings for fragment argument bundles.
 */
@file:JvmName("TryFragmenKt")

package com.melrarel.cloudhome.fragment.home

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
