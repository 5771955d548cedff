// Stand-in for JSMS's SMSSDK (cn.jpush.sms, the SMS sign-in SDK, served by no registry): "sends" a
// random six-digit code to a phone number by writing it to the log and keeping it for that number,
// then checks codes against it. getLastCode(phone) reads the code as the phone's owner would read
// the SMS. Answers reach the listeners on the main thread.
package cn.jpush.sms;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.jpush.sms.listener.SmscheckListener;
import cn.jpush.sms.listener.SmscodeListener;

public final class SMSSDK {
    private static final String TAG = "SMSSDK";
    /** Error codes given to the listeners. */
    public static final int ERROR_NO_PHONE = 3001;
    public static final int ERROR_WRONG_CODE = 3002;

    private static final SMSSDK INSTANCE = new SMSSDK();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final Handler main = new Handler(Looper.getMainLooper());

    private SMSSDK() {
    }

    public static SMSSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context) {
    }

    /** Sends a new code to phone; tempId (the SMS template) is not used. */
    public void getSmsCodeAsyn(String phone, String tempId, SmscodeListener listener) {
        if (TextUtils.isEmpty(phone)) {
            main.post(() -> listener.getCodeFail(ERROR_NO_PHONE, "no phone number"));
            return;
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        CODES.put(phone, code);
        Log.i(TAG, "SMS to " + phone + ": verification code " + code);
        String uuid = UUID.randomUUID().toString();
        main.post(() -> listener.getCodeSuccess(uuid));
    }

    public void checkSmsCodeAsyn(String phone, String code, SmscheckListener listener) {
        String sent = phone == null ? null : CODES.get(phone);
        if (sent != null && sent.equals(code)) {
            main.post(() -> listener.checkCodeSuccess(code));
        } else {
            main.post(() -> listener.checkCodeFail(ERROR_WRONG_CODE, "wrong verification code"));
        }
    }

    /** The last code sent to phone, or null if none was sent. */
    public static String getLastCode(String phone) {
        return CODES.get(phone);
    }
}
