/*
 * Stand-in for the device's screen capture grant: a shadow of MediaProjectionManager that hands out
 * a MediaProjection for an accepted capture request (RESULT_OK with its data), and none otherwise.
 * The projection is the platform's own, backed by a grant that lets it capture video and audio.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Proxy;

@Implements(MediaProjectionManager.class)
public class ShadowScreenCapture {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        Object identity = new Object();
        IMediaProjection grant = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(identity, args);
                    }
                    switch (method.getName()) {
                        case "canProjectAudio":
                        case "canProjectVideo":
                        case "isValid":
                            return true;
                        case "applyVirtualDisplayFlags":
                            return args[0];
                        default:
                            Class<?> type = method.getReturnType();
                            return type == boolean.class ? Boolean.FALSE : type == int.class ? (Object) 0 : null;
                    }
                });
        return new MediaProjection(RuntimeEnvironment.getApplication(), grant);
    }
}
