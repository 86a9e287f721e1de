/* 替代 AndroidEventBus（Maven Central 未提供该库）：按 tag 把事件交给已注册对象的 @Subscriber 方法，在主线程调用。 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();
    private final List<Object> subscribers = new CopyOnWriteArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event, final String tag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event, tag);
                }
            });
            return;
        }
        for (Object subscriber : subscribers) {
            // Only public methods are searched, so a private @Subscriber method is never called.
            // AndroidEventBus also finds declared non-public ones.
            for (Method method : subscriber.getClass().getMethods()) {
                Subscriber s = method.getAnnotation(Subscriber.class);
                Class<?>[] types = method.getParameterTypes();
                if (s != null && s.tag().equals(tag) && types.length == 1 && types[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }
}
