// Stand-in for JSMS's SmscodeListener (cn.jpush.sms, the SMS sign-in SDK, served by no registry).
package cn.jpush.sms.listener;

public interface SmscodeListener {
    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
