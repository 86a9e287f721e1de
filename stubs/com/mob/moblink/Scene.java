/* 深度链接服务的替身（服务不重建）：场景路径、来源与参数。 */
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public String path;
    public String source;
    public HashMap<String, Object> params;
}
