/*
 * Holds the backend addresses as mutable statics that stay null until initUrls fills them; the
 * Retrofit clients and the url_flag rewrite read them when they run. Setting the standin.url
 * system property sends every API host to that one address.
 */
package app.net.api;

public class UrlConfig {
    public static String accountsUrl;
    public static String goodsStocksUrl;
    public static String ordersUrl;
    public static String wantsUrl;
    public static String imUrl;
    public static String chatsUrl;
    public static String basicUrl;
    public static String payUrl;
    public static String userAgreementUrl;
    public static String vinServiceUrl;
    public static void initUrls(){
        accountsUrl="https://accounts.api.partsmall.example/";
        goodsStocksUrl="https://united.api.partsmall.example/";
        ordersUrl="https://united.api.partsmall.example/";
        wantsUrl="https://united.api.partsmall.example/";
        imUrl="https://im.api.partsmall.example/";
        basicUrl="https://basic.api.partsmall.example/";
        chatsUrl="https://chats.api.partsmall.example";
        payUrl="https://pay.api.partsmall.example/";
        userAgreementUrl="https://www.partsmall.example/page/user_agreement.html";
        vinServiceUrl="https://www.partsmall.example/page/vin_service.html";
        // The setting -Dstandin.url=http://127.0.0.1:PORT/ points every host at one server (the stand-in backend in stubs/).
        String standin = System.getProperty("standin.url");
        if (standin != null) {
            accountsUrl = goodsStocksUrl = ordersUrl = wantsUrl = imUrl = basicUrl = chatsUrl = payUrl = standin;
            userAgreementUrl = standin + "page/user_agreement.html";
            vinServiceUrl = standin + "page/vin_service.html";
        }
    }

}
