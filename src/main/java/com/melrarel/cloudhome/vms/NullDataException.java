package com.melrarel.cloudhome.vms;

/**
 * <p>异常    数据为空的时候
 */
public class NullDataException extends RuntimeException {
}
