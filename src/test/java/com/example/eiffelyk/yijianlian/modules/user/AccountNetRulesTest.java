/*
 * Exercises the app's shared Retrofit client from RouteRetrofitClient.getInstance against the test
 * server. The first test shows how replies end up: an ok reply returns normally, and a login-err
 * reply fails the call with an IOException that NetworkHelper.handleError turns back into its code
 * and a toast. A token-err reply instead comes back as a body with null data, while the
 * ResponseInterceptor's callback gets the message, and a non-JSON page fails as -1000. The second
 * test points every static UrlConfig base URL at its own loopback address on one local echo
 * server, and checks which host each url_flag header reaches. It restores those statics in a
 * finally block.
 */
package com.example.eiffelyk.yijianlian.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.example.eiffelyk.yijianlian.modules.common.AccountApi;
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.net.api.RouteRetrofitClient;
import app.net.api.UrlConfig;
import app.net.api.interceptor.ResponseInterceptor;
import app.net.api.util.NetworkHelper;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import standin.StandinRunner;

/** The network rules the account jobs rest on: reply codes, token errors, host routing. */
@RunWith(StandinRunner.class)
public class AccountNetRulesTest {

    /**
     * Two probe calls: one with a fixed url_flag and a path that returns an HTML page, and one
     * whose url_flag is passed per call so the routing cases can vary it.
     */
    interface Probe {
        @Headers("url_flag:accounts")
        @GET("page/user_agreement.html")
        Call<ResponseBody> page();

        @GET("probe")
        Call<ResponseBody> probe(@Header("url_flag") String flag);
    }

    @Test
    public void replyCodesFailTheCallExceptTokenErrorsWhichGoToTheCallback() throws Exception {
        // The client is shared and built once per application, so the api here, the interceptor
        // below and the probe all go through the same interceptor chain.
        AccountApi api = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(AccountApi.class);
        assertEquals("ok", api.getAreas().execute().body().getCode());

        try {
            // A wrong password makes the server reply with code login-err, and the test expects
            // this to surface as an IOException rather than as a returned body.
            api.passwordLogin("13800000002", "wrong-pass", "", 2, "d", "").execute();
            fail("a login-err reply must fail the call");
        } catch (IOException e) {
            WrapperRspEntity shown = NetworkHelper.handleError(RuntimeEnvironment.getApplication(), e);
            assertEquals("login-err", shown.getCode());
            assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        }

        // Token errors do not throw; the test collects each message the interceptor hands to its
        // callback and expects exactly one.
        List<String> tokenErrors = new ArrayList<>();
        ResponseInterceptor interceptor = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).getResponseInterceptor();
        interceptor.setCallback(tokenErrors::add);
        // An unknown session cookie makes the server answer token-err; the body still arrives,
        // with its data left null.
        WrapperRspEntity<?> body = api.getProfile("SESSION=unknown").execute().body();
        assertEquals("token-err", body.getCode());
        assertNull(body.getData());
        assertEquals("[登录已失效，请重新登录]", tokenErrors.toString());

        // a reply that is not JSON, from any host but WeChat's, fails as a parse error: "网络异常"
        Probe probe = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(Probe.class);
        try {
            probe.page().execute();
            fail("an HTML reply must fail the call");
        } catch (IOException e) {
            // -1000 is the code handleError gives an unparsable reply; the toast shows the generic
            // network error text.
            assertEquals("-1000", NetworkHelper.handleError(RuntimeEnvironment.getApplication(), e).getCode());
            assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        }
        // this one server message is shown as a retry prompt
        NetworkHelper.handleError(RuntimeEnvironment.getApplication(), new IOException("{\"code\":\"x\",\"message\":\"客户端ID不能为空\"}"));
        assertEquals("网络异常，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlFlagsPickTheirHostsSuffixesMatchAndUnknownFlagsGoToAccounts() throws Exception {
        // Port 0 makes the OS pick a free port, and a backlog of 0 takes the system default.
        HttpServer echo = HttpServer.create(new InetSocketAddress(0), 0);
        echo.createContext("/", exchange -> {
            byte[] host = ("{\"code\":\"ok\",\"data\":\"" + exchange.getRequestHeaders().getFirst("Host").split(":")[0]
                    + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, host.length);
            exchange.getResponseBody().write(host);
            exchange.close();
        });
        echo.start();
        try {
            String port = ":" + echo.getAddress().getPort() + "/";
            // Each base URL gets its own loopback address but the same port, so the echoed host
            // alone shows which URL a flag picked.
            UrlConfig.accountsUrl = "http://127.0.0.2" + port;
            UrlConfig.goodsStocksUrl = "http://127.0.0.3" + port;
            UrlConfig.ordersUrl = "http://127.0.0.4" + port;
            UrlConfig.wantsUrl = "http://127.0.0.5" + port;
            UrlConfig.payUrl = "http://127.0.0.6" + port;
            Probe probe = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication()).create(Probe.class);
            // Pairs of flag and expected host. "ay" ends the pay flag and routes to pay. "s" ends
            // accounts, goods-stocks, orders and wants, yet the expected host is the wants one.
            // "order" is no suffix of "orders", so it falls back to the accounts host, as
            // "unknown" does.
            String[][] cases = {{"accounts", "127.0.0.2"}, {"goods-stocks", "127.0.0.3"}, {"orders", "127.0.0.4"}, {"wants", "127.0.0.5"}, {"pay", "127.0.0.6"}, {"ay", "127.0.0.6"}, {"s", "127.0.0.5"},
                    {"order", "127.0.0.2"}, {"unknown", "127.0.0.2"}};
            for (String[] c : cases) {
                // The flag is the assertion message, so a failure names the case that routed
                // wrongly.
                assertEquals(c[0], "{\"code\":\"ok\",\"data\":\"" + c[1] + "\"}", probe.probe(c[0]).execute().body().string());
            }
        } finally {
            echo.stop(0);
            // The base URLs are static and shared with every other test, so they are reset even
            // when an assertion fails.
            UrlConfig.initUrls();
        }
    }
}
