/* 替代 OkGo 的 StringCallback：响应体为文本。 */
package com.lzy.okgo.callback;

public abstract class StringCallback implements Callback<String> {
}
