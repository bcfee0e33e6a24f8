/*
 * Registered as a Robolectric shadow for SurfaceView, it lets code that draws on a SurfaceView run
 * in tests. getHolder makes one Holder per view, and that Holder ties the surface callbacks to the
 * view's layout and window events. The bitmap made in lockCanvas is the one unlockCanvasAndPost
 * hands to the static onPost, which tests replace before any drawing starts.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The host's part of a SurfaceView, which Robolectric does not make: the surface is created once
 * the view is laid out and destroyed when the view leaves the window, lockCanvas draws on a
 * bitmap of the view's size, and each posted frame is handed on.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceHost extends ShadowSurfaceView {

  /** Receives each posted frame, on the thread that posted it. */
  static volatile Consumer<Bitmap> onPost = frame -> {};

  @RealObject private SurfaceView view;
  private Holder holder;

  @Override
  @Implementation
  protected SurfaceHolder getHolder() {
    // Made lazily once, so the listeners are added to the real view only once and every caller
    // shares the same holder and callback list.
    if (holder == null) {
      holder = new Holder();
    }
    return holder;
  }

  private class Holder extends FakeSurfaceHolder {
    private volatile boolean created;
    private Bitmap frame;

    Holder() {
      view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> {
        // Only the first layout with a non-zero size creates the surface; a view laid out at 0x0
        // keeps waiting, and later layouts don't repeat surfaceCreated. The callbacks are copied,
        // so a callback can add or remove callbacks while the loop runs.
        if (!created && v.getWidth() > 0 && v.getHeight() > 0) {
          created = true;
          for (Callback callback : new ArrayList<>(getCallbacks())) {
            callback.surfaceCreated(this);
          }
        }
      });
      view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {}

        @Override
        public void onViewDetachedFromWindow(View v) {
          if (created) {
            created = false;
            for (Callback callback : new ArrayList<>(getCallbacks())) {
              callback.surfaceDestroyed(Holder.this);
            }
          }
        }
      });
    }

    @Override
    public Canvas lockCanvas() {
      // Gives null before creation or after detach. Each lock makes a fresh bitmap at the view's
      // current size, so a frame never carries the previous frame's pixels.
      if (!created) {
        return null;
      }
      frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      return new Canvas(frame);
    }

    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
      onPost.accept(frame);
    }
  }
}
