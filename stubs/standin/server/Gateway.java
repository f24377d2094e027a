/*
 * Part of the STAND-IN backend (see StandinServer): the parts-SDK gateway. There is no
 * licence here, so oauth/loginByLicense always refuses, and every other gateway path answers as
 * the gateway does to a request without a valid access token (code 9002). Replies carry no
 * Encrypt-Type header (plain JSON, no envelope).
 */
package standin.server;

import static standin.server.StandinServer.m;

final class Gateway {
    private Gateway() {
    }

    static void register(StandinServer s) {
        s.on("POST", "oauth/loginByLicense", r -> {
            boolean none = r.js("license").isEmpty();
            return StandinServer.Raw.json(200, m("code", "9001",
                    "codeDescription", none ? "缺少许可证" : "许可证校验失败", "toastMessage", "许可证无效，无法登录"));
        });
        String[] paths = {"service/common/vehicle/vinQuery", "service/common/part/queryPartByKey",
                "service/common/part/partRecommendV1", "service/common/part/reqPartImage",
                "service/common/part/queryPartByImage", "product/sdk/vehicle/bodyImage"};
        for (String p : paths) {
            s.on("POST", p, r -> StandinServer.Raw.json(200, m("code", "9002",
                    "codeDescription", "访问令牌无效或已过期", "toastMessage", "请先登录")));
        }
    }
}
