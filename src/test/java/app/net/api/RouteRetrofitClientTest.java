package app.net.api;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import standin.StandinRunner;

/** The url_flag header picks the host of each request; the path of the service interface stays. */
@RunWith(StandinRunner.class)
public class RouteRetrofitClientTest {
    interface PingApi {
        @Headers("url_flag:orders")
        @GET("ping/orders")
        Call<ResponseBody> orders();
    }

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"code\":\"ok\",\"path\":\"" + exchange.getRequestURI().getPath()
                    + "\",\"flag\":\"" + exchange.getRequestHeaders().getFirst("url_flag") + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void urlFlagRoutesToItsHostAndIsNotSent() throws Exception {
        // the base URL (accounts) is unreachable: only the "orders" host answers
        UrlConfig.ordersUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String reply = RouteRetrofitClient.getInstance(RuntimeEnvironment.getApplication())
                .create(PingApi.class).orders().execute().body().string();
        assertEquals("{\"code\":\"ok\",\"path\":\"/ping/orders\",\"flag\":\"null\"}", reply);
    }
}
