/* 社会化分享服务的替身（服务不重建）：分享平台，只有名称。 */
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_SHARE = 9;
    public final String name;

    public Platform(String name) {
        this.name = name;
    }
}
