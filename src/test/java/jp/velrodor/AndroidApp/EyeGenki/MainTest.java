/*
 * Robolectric tests for the Main activity and the DbHelper config table. Each test builds a fresh
 * Main through its whole start-up, then reads its views, the WebView's last loaded URL, the next
 * started intent or the database. The connectivity shadow decides whether Main loads the news
 * page: setting its active network to null before setup makes Main see no network. The options
 * test relies on two steps: Main saves its check boxes when a training button is pressed, and a
 * later Main reads them back from the same database.
 */
package jp.velrodor.AndroidApp.EyeGenki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

  /**
   * The page Main is expected to load while online; two tests compare the WebView's last URL with
   * it.
   */
  private static final String NEWS = "https://news.example/news/005_EyeGenki.shtml?ver=1.0";

  private final Context context = RuntimeEnvironment.getApplication();
  private final ConnectivityManager connectivity =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

  /**
   * The WebView shadow keeps the last URL handed to loadUrl, so null means Main never loaded a
   * page.
   */
  private static String news(Main main) {
    return shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl();
  }

  private static CheckBox check(Main main, int id) {
    return (CheckBox) main.findViewById(id);
  }

  @Test
  public void mainScreenOpensWithVersionDefaultsBannerCopyrightAndNews() {
    // setup runs create, start, postCreate, resume and visible, so the views and the network check
    // are done before any assert.
    Main main = Robolectric.buildActivity(Main.class).setup().get();

    assertEquals("Ver.1.0", ((TextView) main.findViewById(R.id.tVersion)).getText().toString());
    assertTrue(check(main, R.id.checkVoice).isChecked());
    assertTrue(check(main, R.id.checkVibration).isChecked());
    assertTrue(((LinearLayout) main.findViewById(R.id.LinearBottom)).getChildAt(0) instanceof AdView);
    // The expected year comes from the test's own clock, so Main has to build the year at runtime
    // for this to pass in any year.
    assertEquals("Copyright " + Calendar.getInstance().get(Calendar.YEAR) + " velrodor",
        ((TextView) main.findViewById(R.id.tCopyright)).getText().toString());
    assertEquals(NEWS, news(main));
  }

  @Test
  public void offlineMainLoadsNoNews() {
    // With no active network Main skips the news, so the WebView shadow holds no URL.
    shadowOf(connectivity).setActiveNetworkInfo(null);

    assertNull(news(Robolectric.buildActivity(Main.class).setup().get()));
  }

  @Test
  public void optionsSavedByStartingATrainingAreShownAtTheNextLaunch() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    check(main, R.id.checkVoice).setChecked(false);
    // The click on a training button is what stores the options; the Training it asks for is only
    // recorded by the shadow and never started here.
    main.findViewById(R.id.btLen).performClick();

    // A second Main stands for the next launch: voice reads back false from the saved config,
    // while vibration keeps its true.
    Main next = Robolectric.buildActivity(Main.class).setup().get();
    assertFalse(check(next, R.id.checkVoice).isChecked());
    assertTrue(check(next, R.id.checkVibration).isChecked());
  }

  @Test
  public void secondAppButtonOpensItsStorePage() {
    Main main = Robolectric.buildActivity(Main.class).setup().get();
    main.findViewById(R.id.btEyegenki2).performClick();

    Intent intent = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://play.google.com/store/apps/details?id=jp.velrodor.eye_genki2",
        intent.getDataString());
  }

  @Test
  public void connectivityBroadcastReloadsNewsOnlyWhileMainIsInFront() {
    // Kept so it can be restored after Main has started offline and loaded nothing.
    NetworkInfo online = connectivity.getActiveNetworkInfo();
    shadowOf(connectivity).setActiveNetworkInfo(null);
    ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
    shadowOf(connectivity).setActiveNetworkInfo(online);

    // While Main is paused, the broadcast must change nothing; idling the main looper delivers it,
    // so a null URL afterwards shows no reload happened.
    controller.pause();
    context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(news(controller.get()));

    // After resume the same broadcast makes Main load the news, now that the network is back.
    controller.resume();
    context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(NEWS, news(controller.get()));
  }

  @Test
  public void configKeepsOneRowPerKeyAndGivesTheDefaultForAMissingKey() {
    DbHelper db = new DbHelper(context, DbHelper.DATABASE_NAME, null, DbHelper.DATABASE_VERSION);
    // With no row for the key yet, the call returns whichever default it is given: true, then
    // false.
    assertTrue(db.selectConfigBoolean("voice", true));
    assertFalse(db.selectConfigBoolean("voice", false));

    HashMap<String, Boolean> hash = new HashMap<String, Boolean>();
    hash.put("voice", false);
    // Writing the same key twice must update the row, not add one, so the CONFIG_INT table ends
    // with one row, which holds the later true.
    db.updateConfigBoolean(hash);
    hash.put("voice", true);
    db.updateConfigBoolean(hash);

    assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "CONFIG_INT"));
    assertTrue(db.selectConfigBoolean("voice", false));
  }
}
