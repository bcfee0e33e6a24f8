/*
 * Drives the app as a user would and saves what is drawn as PNG files instead of asserting. It
 * finds the launcher through the package manager rather than naming Main, and draws the decor view
 * into a bitmap. If a button id is given, it installs an onPost hook on ShadowSurfaceHost, so that
 * every Training frame is numbered and written. It then idles the main looper in a loop until
 * Training finishes.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: Robolectric, the host here, launches the manifest's launcher activity and draws its
 * window to target/screens/main.png. With -Dbutton=ID (e.g. btRin) it then clicks that button,
 * follows the started intent into Training, taps the ready screen once and writes every posted
 * frame until Training finishes. Run it as the README shows; it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHost.class, qualifiers = "w360dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  private static final File SCREENS = new File("target/screens");

  @Test
  public void start() throws Exception {
    SCREENS.mkdirs();
    Context context = RuntimeEnvironment.getApplication();
    // Comes from the manifest's launcher filter; the class is loaded by name, so a different
    // launcher activity needs no change here.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
    View window = main.getWindow().getDecorView();
    // Sized from the decor view after setup has laid it out at the configured w360dp-h800dp.
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    write(screen, "main");

    String button = System.getProperty("button");
    if (button == null) {
      return;
    }
    // getIdentifier turns the property's text into a view id within the app's package; a name that
    // matches nothing gives 0.
    main.findViewById(main.getResources().getIdentifier(button, "id", main.getPackageName())).performClick();
    Intent started = shadowOf(main).getNextStartedActivity();
    AtomicInteger frames = new AtomicInteger();
    // Set before Training is built, so the ready screen's first frame is captured; the counter
    // names the files training-001, training-002 and so on.
    ShadowSurfaceHost.onPost = frame -> write(frame, String.format("training-%03d", frames.incrementAndGet()));
    ActivityController<Training> training = Robolectric.buildActivity(Training.class, started).setup();
    boolean tapped = false;
    // The scenario draws on its own thread, so the loop alternates idling the looper with a
    // half-second sleep and ends only once Training has called finish.
    while (!training.get().isFinishing()) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(500);
      // A count above zero means the ready screen has been posted; the flag keeps the tap to
      // exactly one.
      if (!tapped && frames.get() > 0) {
        tap(training.get()); // a moment after the ready screen is drawn, as a user would
        tapped = true;
      }
    }
    training.pause().stop().destroy();
  }

  private static void tap(Activity activity) {
    long now = SystemClock.uptimeMillis();
    // Down and up at the same point and time form a tap, not a flick.
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
  }

  private static void write(Bitmap bitmap, String name) {
    File file = new File(SCREENS, name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // PNG is lossless, so the quality value of 100 has no effect. write runs inside the onPost
      // Consumer, which cannot throw checked exceptions, so the IOException is rethrown unchecked.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    System.out.println("wrote " + file.getAbsolutePath());
  }
}
