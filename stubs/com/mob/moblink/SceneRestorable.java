/* 深度链接服务的替身：从分享链接打开应用时，服务调用 onReturnSceneData 还原场景。 */
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
