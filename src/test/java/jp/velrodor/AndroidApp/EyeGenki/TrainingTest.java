/*
 * Robolectric tests for Training. Each test starts it as Main does, from the intent of a click on
 * Main, and then watches four things: frames posted through ShadowSurfaceHost, voices played on
 * the SoundPool that is reached by reflection through Training's chara field, the vibrator shadow,
 * and the music stream volume. Training runs its scenario on its own thread, so the checks either
 * take frames from a blocking queue with a timeout or poll a condition with await. The @Before
 * hook sends every posted frame into that queue, and the @After hook tears the activity down and
 * waits so the scenario thread stops before the next test.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ConcurrentModificationException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSurfaceHost.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrainingTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  private final BlockingQueue<Bitmap> frames = new LinkedBlockingQueue<Bitmap>();
  private ActivityController<Training> training;

  @Before
  public void collectFrames() {
    ShadowSurfaceHost.onPost = frames::add;
  }

  @After
  public void leaveTraining() throws InterruptedException {
    if (training != null) {
      training.pause().stop().destroy();
    }
    Thread.sleep(200); // lets the scenario thread see that Training is no longer alive
  }

  /** Sets both options on Main, presses the button and starts the Training that Main asked for. */
  private Training start(int button, boolean voiceAndVibration) {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    ((CheckBox) main.findViewById(R.id.checkVoice)).setChecked(voiceAndVibration);
    ((CheckBox) main.findViewById(R.id.checkVibration)).setChecked(voiceAndVibration);
    main.findViewById(button).performClick();
    training = Robolectric.buildActivity(Training.class, shadowOf(main).getNextStartedActivity()).setup();
    return training.get();
  }

  /** The colour at the centre of the next posted frame, which is the step's picture. */
  private int nextPicture() throws InterruptedException {
    // Three seconds covers a frame drawn on the scenario thread; a timeout gives null.
    Bitmap frame = frames.poll(3, TimeUnit.SECONDS);
    assertNotNull("no frame posted", frame);
    return frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
  }

  private int picture(int drawable) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    // One pixel of the drawable, decoded as RGB_565, stands for the whole picture in every
    // comparison with nextPicture.
    options.inPreferredConfig = Bitmap.Config.RGB_565;
    return BitmapFactory.decodeResource(context.getResources(), drawable, options).getPixel(0, 0);
  }

  private static ShadowSoundPool voices(Training training) {
    // Both fields are read by name, so renaming chara or soundPool in Training breaks these tests
    // at runtime, not at compile time.
    Object chara = ReflectionHelpers.getField(training, "chara");
    return shadowOf((SoundPool) ReflectionHelpers.getField(chara, "soundPool"));
  }

  private static long vibrated() {
    // The vibrator shadow keeps the duration of the last vibrate call, and 0 when there was none.
    return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE))
        .getMilliseconds();
  }

  /** Taps the ready screen a moment after it is drawn: it clears the taps made before that. */
  private void tapReady(Training training) throws InterruptedException {
    nextPicture();
    // Waiting for the first frame and then 300 ms puts the tap after the clearing; a tap sent at
    // once could be dropped, and the ready screen would not move on.
    Thread.sleep(300);
    touch(training, 100, 100);
  }

  private static void touch(Training training, float fromY, float toY) {
    long now = SystemClock.uptimeMillis();
    // Down and up share one time and differ only in y, so equal values make a tap and unequal ones
    // a vertical flick whose length the volume test varies.
    training.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
    training.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
  }

  /**
   * Polls the condition for up to 3 s, since the scenario runs on its own thread. A read that meets
   * that thread recording a play in ShadowSoundPool's list is tried again.
   */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    long end = System.currentTimeMillis() + 3000;
    while (true) {
      try {
        if (condition.getAsBoolean()) {
          return;
        }
      } catch (ConcurrentModificationException e) {
      }
      // Checked only after a false or failed read, so a condition met just before the deadline
      // still passes; the deadline is wall-clock time.
      assertTrue("condition not met in 3 s", System.currentTimeMillis() < end);
      Thread.sleep(50);
    }
  }

  private static SurfaceView surface(Training training) {
    // Training's SurfaceView is expected as the first child of the content frame; the cast fails
    // if it is not.
    return (SurfaceView) ((ViewGroup) training.findViewById(android.R.id.content)).getChildAt(0);
  }

  @Test
  public void eachButtonBuildsItsCharacterWithItsPicturesAndVoices() throws Exception {
    // Each row is a button, its ready picture and its ready voice. Both Luka buttons share one
    // picture, so only the voice check tells them apart.
    int[][] characters = {
        {R.id.btMiku, R.drawable.miku_ready, R.raw.miku_ready},
        {R.id.btRin, R.drawable.rin_ready, R.raw.rin_ready},
        {R.id.btLen, R.drawable.len_ready, R.raw.len_ready},
        {R.id.btLuka_ja, R.drawable.luka_ready, R.raw.luka_ja_ready},
        {R.id.btLuka_en, R.drawable.luka_ready, R.raw.luka_en_ready},
    };
    for (int[] character : characters) {
      Training started = start(character[0], true);
      assertEquals(picture(character[1]), nextPicture());
      // Polled, because the voice plays on the scenario thread, possibly after the first frame is
      // already in the queue.
      await(() -> voices(started).wasResourcePlayed(character[2]));
      // Torn down inside the loop so only one Training runs at a time; clearing the queue drops
      // any frame the old one posted late.
      leaveTraining();
      frames.clear();
    }
    // Set to null so the @After hook doesn't tear down the last Training a second time.
    training = null;
  }

  @Test
  public void readyWaitsForATapThenTheCloseStepSpeaksAndVibrates() throws Exception {
    Training rin = start(R.id.btRin, true);
    assertEquals(picture(R.drawable.rin_ready), nextPicture());
    // No second frame within 500 ms shows that the ready screen holds until it is touched.
    assertNull(frames.poll(500, TimeUnit.MILLISECONDS));

    touch(rin, 100, 100);
    assertEquals(picture(R.drawable.rin_close), nextPicture());
    // With both options on, the close step plays rin_close and vibrates for 100 ms, after its
    // picture is posted.
    await(() -> voices(rin).wasResourcePlayed(R.raw.rin_close) && vibrated() == 100);
  }

  @Test
  public void withVoiceAndVibrationOffTheStepsAreSilent() throws Exception {
    Training miku = start(R.id.btMiku, false);
    tapReady(miku);
    assertEquals(picture(R.drawable.miku_close), nextPicture());
    // Gives the scenario thread time to play or vibrate before the test checks that neither
    // happened.
    Thread.sleep(300);
    assertFalse(voices(miku).wasResourcePlayed(R.raw.miku_close));
    assertEquals(0, vibrated());
  }

  @Test
  public void finishScreenClosesTrainingOnATapOrAfterFiveSeconds() throws Exception {
    Intent intent = start(R.id.btLen, true).getIntent();
    nextPicture();
    // The state is saved from a live Training and then edited: the keys state and waiting are what
    // Training restores, and the values 10 and false make the next Training open straight on the
    // len_bye screen.
    Bundle finishing = new Bundle();
    training.saveInstanceState(finishing);
    finishing.putInt("state", 10);
    finishing.putBoolean("waiting", false);
    leaveTraining();
    frames.clear();

    training = Robolectric.buildActivity(Training.class, intent).setup(finishing);
    // Skips any frame drawn before the bye picture.
    while (nextPicture() != picture(R.drawable.len_bye)) {}
    Training tapped = training.get();
    await(() -> {
      touch(tapped, 100, 100); // the finish screen clears taps made just before it is ready
      return tapped.isFinishing();
    });
    leaveTraining();

    // A second start from the same bundle that is never touched: it is still open after 4 s and
    // must then finish within await's 3 s, so the timeout must fall between 4 and 7 s after setup.
    training = Robolectric.buildActivity(Training.class, intent).setup(finishing);
    Thread.sleep(4000);
    assertFalse(training.get().isFinishing());
    Training waited = training.get();
    await(waited::isFinishing);
  }

  @Test
  public void menuAndFlicksMoveTheVolumeWithinRangeAndPauseGivesTheUsersVolumeBack() {
    // Starting from 5 makes every move visible: menu up gives 6 and down 5, a short flick up 6,
    // and a long flick down drops to 0.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
    int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    Training miku = start(R.id.btMiku, false);
    Menu menu = shadowOf(miku).getOptionsMenu();
    int volumeDown = menu.getItem(0).getItemId();
    int volumeUp = menu.getItem(1).getItemId();
    assertEquals(context.getString(R.string.volume_up), menu.getItem(1).getTitle().toString());

    shadowOf(miku).clickMenuItem(volumeUp);
    assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // The toast shows one bar per volume step and a dot for each step still left: at 6, six bars
    // and max − 6 dots.
    assertEquals(context.getString(R.string.volume_info) + " " + "||||||" + "･".repeat(max - 6),
        ShadowToast.getTextOfLatestToast());
    shadowOf(miku).clickMenuItem(volumeDown);
    assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    touch(miku, 300, 250); // a short flick up
    assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    touch(miku, 100, 300); // a long flick down
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    // A long flick up and then menu up must stop at the maximum and not go past it.
    touch(miku, 300, 100); // a long flick up
    shadowOf(miku).clickMenuItem(volumeUp);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    // Pausing restores the 5 set before Training started, and resuming brings back Training's own
    // value.
    training.pause();
    assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    training.resume();
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void screenOnAndSizeChangeRedrawTheStepAndARecreatedTrainingComesBackToIt() throws Exception {
    Training rin = start(R.id.btRin, false);
    tapReady(rin);
    int close = picture(R.drawable.rin_close);
    assertEquals(close, nextPicture());

    // The screen-on broadcast is delivered by idling the main looper and must redraw the current
    // close picture.
    context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(close, nextPicture());

    // A new layout size posts a frame of that size; in 300x200 the centre pixel at (150, 100)
    // still shows the close picture.
    surface(rin).layout(0, 0, 300, 200);
    Bitmap resized = frames.poll(3, TimeUnit.SECONDS);
    assertEquals(300, resized.getWidth());
    assertEquals(close, resized.getPixel(150, 100));
    surface(rin).layout(0, 0, 200, 300); // turned: the same shorter side, the square moves down
    // A y of 240 is past the old height of 200, so the pixel shows the picture only if the square
    // has moved down.
    assertEquals(close, frames.poll(3, TimeUnit.SECONDS).getPixel(10, 240));

    training.pause().resume(); // the rest of the close step's 10 s still runs
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(close, nextPicture());
    // Resume gives one redraw, then no extra frames for half a second.
    assertNull(frames.poll(500, TimeUnit.MILLISECONDS));

    // recreate hands saved state to a new Training, which must redraw the close step once and
    // nothing more.
    training.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(close, nextPicture());
    assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
    assertFalse(voices(training.get()).wasResourcePlayed(R.raw.rin_close));
  }

  /** Sounds finish loading 200 ms after the pool is made, as on a device: play gives 0 till then. */
  @Implements(SoundPool.class)
  public static class ShadowLoadingSoundPool extends ShadowSoundPool {
    /**
     * Each pool records its own load time when it is built, so play returns 0 only during the
     * first 200 ms after Training creates it.
     */
    private final long loaded = System.currentTimeMillis() + 200;

    @Override
    @Implementation
    protected int _play(int soundId, float left, float right, int priority, int loop, float rate) {
      return System.currentTimeMillis() < loaded
          ? 0 : super._play(soundId, left, right, priority, loop, rate);
    }
  }

  @Test
  @Config(shadows = ShadowLoadingSoundPool.class) // beside the class's ShadowSurfaceHost
  public void theSilentFirstPlayIsRetriedUntilTheVoicesHaveLoaded() {
    Training rin = start(R.id.btRin, false);
    // Exactly one recorded playback: while loading, this shadow's play returns 0 without
    // recording, so the count is the one play that succeeded after the retries.
    assertEquals(1, voices(rin).getResourcePlaybacks(R.raw.rin_ready).size());
  }

  @Test
  public void anUnknownCharactorBuildsMiku() throws Exception {
    // 9 is matched by no button; Training falls back to Miku's pictures.
    Intent intent = new Intent(context, Training.class).putExtra(Training.CHARACTOR, 9);
    training = Robolectric.buildActivity(Training.class, intent).setup();
    assertEquals(picture(R.drawable.miku_ready), nextPicture());
  }

  @Test
  public void drawDoesNothingOutsideTheScenarios() throws Exception {
    Training miku = start(R.id.btMiku, false);
    nextPicture();
    SurfaceView surface = surface(miku);
    // A separate CharaMiku draws directly on the running Training's holder while the ready screen
    // waits for a tap, so any frame posted within 200 ms comes from these calls.
    AbstractCharactor chara = new CharaMiku(miku);

    // Scenarios 0 and FIN + 1 post no frame, while FIN itself posts one, so the frames drawn stop
    // at FIN.
    for (int scenario : new int[] {0, AbstractCharactor.FIN + 1}) {
      chara.draw(surface.getHolder(), miku.getResources(), scenario, 320, 480, 50, 12);
    }
    assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
    chara.draw(surface.getHolder(), miku.getResources(), AbstractCharactor.FIN, 320, 480, 50, 12);
    assertNotNull(frames.poll(200, TimeUnit.MILLISECONDS));
  }
}
