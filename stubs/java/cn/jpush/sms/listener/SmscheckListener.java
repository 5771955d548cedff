// Stand-in for JSMS's SmscheckListener (cn.jpush.sms, the SMS sign-in SDK, served by no registry).
package cn.jpush.sms.listener;

public interface SmscheckListener {
    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
