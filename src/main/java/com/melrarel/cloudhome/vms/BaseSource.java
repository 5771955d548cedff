package com.melrarel.cloudhome.vms;

/**
 * 基础返回封装
 */
public class BaseSource {

    /**
     * Read by VmsCheckTransformer, where stateCode 0 means success and anything else is an
     * error.
     */
    public LoginEntity_Vms.ReturnStateDTO returnState;
}
