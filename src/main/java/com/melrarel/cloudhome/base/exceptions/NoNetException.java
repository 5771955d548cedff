package com.melrarel.cloudhome.base.exceptions;

/**
 * 描述：当APP判断没有网络时，抛出该异常。
 */
public class NoNetException extends RuntimeException {
}
