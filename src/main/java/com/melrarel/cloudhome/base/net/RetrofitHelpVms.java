package com.melrarel.cloudhome.base.net;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/**
 * The VMS service's Retrofit (VMS2Service.cgi under the same base URL). The login body carries no
 * credentials, so the session is the cookie the login answer sets; this instance keeps it for the
 * calls after login. clearInstance drops both, and the next login starts a new session.
 */
public class RetrofitHelpVms {

    private static Retrofit sRetrofit;

    public static synchronized Retrofit getInstance() {
        if (sRetrofit == null) {
            sRetrofit = RetrofitHelp.build(RetrofitHelp.client().cookieJar(new SessionCookieJar()).build());
        }
        return sRetrofit;
    }

    public static synchronized void clearInstance() {
        sRetrofit = null;
    }

    private static class SessionCookieJar implements CookieJar {
        private final List<Cookie> cookies = new ArrayList<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
            for (Cookie cookie : list) {
                for (int i = cookies.size() - 1; i >= 0; i--) {
                    if (cookies.get(i).name().equals(cookie.name())) cookies.remove(i);
                }
                cookies.add(cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> list = new ArrayList<>();
            for (Cookie cookie : cookies) {
                if (cookie.matches(url)) list.add(cookie);
            }
            return list;
        }
    }
}
