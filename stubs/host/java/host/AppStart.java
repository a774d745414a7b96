/*
 * The start: plays the device's part under Robolectric (permissions granted, the media store over
 * the folder named by -Dvideos, the ad-config server) and starts the app from its launcher activity.
 * It then follows the activities the app starts itself, prints each screen and what its lists show,
 * and saves a PNG of each screen under target/.
 * Run: mvn -q test -Dtest=AppStart -Dvideos=FOLDER
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MediaStoreProvider.register(new File(System.getProperty("videos", "videos")).getAbsoluteFile());
        AdConfigServer server = AdConfigServer.start();
        try {
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            for (int screen = 1; intent != null; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                settle();
                show(screen, activity);
                intent = null;
                for (int wait = 0; wait < 100 && intent == null; wait++) {
                    settle();
                    Intent started;
                    while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                        if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                            intent = started;
                        }
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper and gives the app's own threads time to answer. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static void show(int screen, Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + screen + ": " + name);
        for (AdapterView<?> list : lists(activity.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("  list of " + list.getAdapter().getCount() + ":");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("    " + String.join(" | ", texts(row, new ArrayList<>())));
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", screen + "-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static List<AdapterView<?>> lists(View view, List<AdapterView<?>> found) {
        if (view instanceof AdapterView && view.isShown()) {
            found.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static List<String> texts(View view, List<String> found) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
