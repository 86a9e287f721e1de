/* 社会化分享服务的替身（服务不重建）：分享平台名称。 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
