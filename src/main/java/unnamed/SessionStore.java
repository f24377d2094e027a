/*
 * Process-wide holder for the current session token, account and product code, written by
 * PartsApi.saveLicense. The token and account getters create empty placeholders on first read, so
 * callers get a non-null object even before any login. getProductCode returns null until it is
 * set.
 */
package unnamed;

import com.mj.sdk.bean.ResponseBean;
import com.mj.sdk.bean.TokenBean;

public class SessionStore {
    private ResponseBean tokenInfo = null;
    private TokenBean account = null;
    private String productCode = null;

    public String getProductCode() {
        return productCode;
    }

    /**
     * The instance is created on the first getInstance call, and class initialization ensures it
     * is built only once.
     */
    private static class InstanceHolder {
        private static final SessionStore instance = new SessionStore();
    }

    private SessionStore() {

    }

    public static SessionStore getInstance() {
        return InstanceHolder.instance;
    }

    public TokenBean getAccount() {
        if (account == null) {
            account = new TokenBean("", "", "", "");
        }
        return account;
    }

    public ResponseBean getTokenInfo() {
        if (tokenInfo == null) {
            tokenInfo = new ResponseBean();
            ResponseBean.ContentBean cb = new ResponseBean.ContentBean();
            tokenInfo.setContent(cb);
            tokenInfo.setCode("");
        }
        return tokenInfo;
    }

    public void setTokenInfo(ResponseBean tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public void setAccount(TokenBean account) {
        this.account = account;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
