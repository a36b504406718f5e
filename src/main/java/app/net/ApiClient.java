/*
 * Builds the shared Retrofit client and the OkHttp interceptor that its calls pass through.
 * buildRetrofit creates one OkHttpClient lazily and caches one Retrofit, which it rebuilds only
 * for a different base URL; the create*Api methods wrap that Retrofit and set static flags. A
 * request gets the authToken header only if it carries the AuthInterceptor tag that
 * createAuthApi's call factory adds. Cookie headers follow the global cookieEnabled flag instead.
 * The interceptor logs each request path, stores a new cookie from successful responses and
 * resends a failed request once.
 */
package app.net;

import androidx.annotation.NonNull;

import com.braviria.ryc.App;

import app.util.LogUtils;
import app.util.StringUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.jetbrains.annotations.NotNull;

public class ApiClient {
    /**
     * buildRetrofit replaces this only when asked for a base URL that differs from baseUrl.
     * ApiService proxies made earlier keep the instance they were created from.
     */
    public static Retrofit retrofit;

    public static boolean authEnabled = false;
    public static boolean cookieEnabled = false;

    public static String baseUrl = null;
    public static OkHttpClient okHttpClient;
    /**
     * This one instance is both the client's interceptor and the tag value that marks requests for
     * the token.
     */
    public static AuthInterceptor interceptor = new AuthInterceptor();


    public static boolean isCookieEnabled() {
        return cookieEnabled;
    }

    public static boolean isAuthEnabled() {
        return authEnabled;
    }

    public static ApiService createAuthApi(String baseUrl) {
        ApiClient.authEnabled = true;
        // Each request of this API is marked for the token, whatever API is made after it.
        return buildRetrofit(baseUrl).newBuilder()
                .callFactory(request -> okHttpClient.newCall(request.newBuilder().tag(AuthInterceptor.class, interceptor).build()))
                .build().create(ApiService.class);
    }

    /**
     * Nothing in ApiClient resets this flag, so from the first cookie API on, every request on the
     * shared client gets cookie handling.
     */
    public static ApiService createCookieApi(String baseUrl) {
        ApiClient.cookieEnabled = true;
        return buildRetrofit(baseUrl).create(ApiService.class);
    }

    /**
     * Only authEnabled is cleared. These calls carry no tag, so buildRequest adds no authToken
     * header.
     */
    public static ApiService createApi(String baseUrl) {
        ApiClient.authEnabled = false;
        return buildRetrofit(baseUrl).create(ApiService.class);
    }

    // 系统属性 ryc.server 设置时，代码中写的其它地址（如图片）也指向它（路径不变）
    public static String hostUrl(String url) {
        // When the property is unset, url comes back unchanged and unparsed. When it is set,
        // trailing slashes are stripped and only url's encoded path is appended, so its query is
        // dropped: server "X/" with a url whose path is /img/a.png gives "X/img/a.png". An
        // unparsable url makes HttpUrl.get throw.
        String server = System.getProperty("ryc.server");
        return server == null ? url : server.replaceAll("/+$", "") + okhttp3.HttpUrl.get(url).encodedPath();
    }

    public static Retrofit buildRetrofit(String baseUrl) {
        synchronized (ApiClient.class) {
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(interceptor)
                        .sslSocketFactory(SslHelper.socketFactory(), SslHelper.trustManager())
                        .hostnameVerifier(SslHelper.hostnameVerifier())
                        .build();
            }
            if (retrofit == null || !baseUrl.equals(ApiClient.baseUrl)) {
                ApiClient.baseUrl = baseUrl;
                Retrofit.Builder builder = new Retrofit.Builder();
                // 系统属性 ryc.server 设置时，所有主机都指向它（路径不变）
                builder.baseUrl(System.getProperty("ryc.server", baseUrl));
                builder.client(okHttpClient);
                builder.addConverterFactory(GsonConverterFactory.create());
                builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
                retrofit = builder.build();
            }
        }
        return retrofit;
    }

    // 添加Token信息的拦截器
    public static class AuthInterceptor implements Interceptor {
        /**
         * 在请求中添加authToken、Cookie信息
         */
        public final Request buildRequest(Chain chain) {
            // Each call starts from chain.request(), so the retry in intercept rebuilds from the
            // original request and rereads the token and cookie.
            Request.Builder builder = chain.request().newBuilder();
            if (chain.request().tag(AuthInterceptor.class) != null) {
                String authToken = App.getToken();
                builder.addHeader("authToken", authToken);
            }
            if (ApiClient.isCookieEnabled()) {
                String cookie = App.getCookie();
                if (StringUtils.isEmpty(cookie)) {
                    // With no stored cookie, an empty header named Set-Cookie is added instead of
                    // Cookie.
                    builder.addHeader("Set-Cookie", "");
                } else {
                    builder.addHeader("Cookie", cookie);
                }
            }
            return builder.build();
        }

        /**
         * 读取请求参数
         */
        public final String readRequestBody(Request request) {
            if (request == null) return "";
            RequestBody body = request.body();
            if (body == null) return "";
            try {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                Charset charset = Charset.forName("utf-8");
                return buffer.readString(charset);
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }

        /**
         * 读取接口响应
         */
        public final String readResponseBody(Response response) {
            if (response == null || !response.isSuccessful()) return "";
            ResponseBody body = response.body();
            // contentLength is -1 when the length is unknown, so only a declared empty body
            // returns "". A failed read still returns whatever was buffered.
            long bodyLength = body.contentLength();
            BufferedSource source = body.source();
            try {
                source.request(Long.MAX_VALUE); // 请求整个数据
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reading a clone leaves the body's own buffer intact, so the caller can still consume
            // the response.
            Buffer buffer = source.buffer(); // 获得缓冲区
            Charset charset = Charset.forName("utf-8");
            //克隆buffer
            return (bodyLength != 0) ? buffer.clone().readString(charset) : "";
        }

        @NotNull
        @Override
        public Response intercept(@NonNull Chain chain) throws IOException {
            // 构建新请求：在请求头中添加必要的信息
            Request request = buildRequest(chain);
            Response response = chain.proceed(request); // 处理请求，获得响应
            // 只记录请求路径：查询参数、请求体和响应中含有密码与authToken
            String info = String.format("...\n请求链接：%s", request.url().encodedPath());
            LogUtils.logError("networks", info);

            if (response.isSuccessful()) {
                // 检查更新 Cookie 信息
                if (isCookieEnabled()) {
                    // OkHttp returns the last Set-Cookie value. Only the part before the first ";"
                    // is kept, and it is stored only when it differs: "SID=abc; Path=/" stores
                    // "SID=abc".
                    String setCookie = response.headers().get("Set-Cookie");
                    if (!StringUtils.isEmpty(setCookie)) {
                        String[] pieces = setCookie.split(";");
                        String cookie = pieces[0];
                        if (!App.getCookie().equals(cookie)) {
                            App.setCookie(cookie);
                        }
                    }
                }
                return response;
            } else {
                // Closing frees the connection before the single retry. The retried response is
                // returned as is, with no cookie update and no further retry, even if it also
                // fails.
                response.close();
                // 构建新请求：在请求头中添加必要的信息
                Request newRequest = buildRequest(chain);
                return chain.proceed(newRequest); // 处理请求，获得响应
            }
        }
    }

}
