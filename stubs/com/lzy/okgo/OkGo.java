/* 替代 OkGo 网络库（Maven Central 未提供）：只含应用用到的表单 POST。 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

public class OkGo {
    public static PostRequest post(String url) {
        return new PostRequest(url);
    }
}
