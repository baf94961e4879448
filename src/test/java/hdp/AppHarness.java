package hdp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import hdp.http.MyApp;
import hdp.player.BaseActivity;
import hdp.plugin.CommonCst;
import hdp.util.LiveDataHelper;
import stubs.server.StubServer;

/**
 * Runs the app as a device would: the stand-in server on a data folder, the launcher's intent,
 * every activity the app starts, keys on the window in front. Used by the tests and by StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	/**
	 * Read once when the class loads, from the system property http.proxyPort, 18089 when unset;
	 * HOST and every source URL are built from it.
	 */
	protected static final int PORT = Integer.getInteger("http.proxyPort", 18089);
	protected static final String HOST = "http://127.0.0.1:" + PORT;
	/**
	 * One step of run, until and press: 50 ms of real sleep, then 50 ms of looper time.
	 */
	private static final long STEP = 50;

	protected File data;
	/**
	 * Intents the app started for another package or with no component, in order; they are
	 * recorded, never started.
	 */
	protected final List<Intent> outside = new ArrayList<>();
	/** Sources the decoder never prepares. */
	protected final Set<String> dead = new HashSet<>();
	/**
	 * Every activity started here, in start order; front() takes the last one still running, so
	 * the order must stay.
	 */
	private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
	/**
	 * Each activity mapped to the one in front when it started, null for the first, to give it the
	 * result and restart it.
	 */
	private final Map<Activity, Activity> parents = new HashMap<>();
	/**
	 * Activities stopped under another one; follow restarts only these, and destroys them without
	 * a second pause and stop.
	 */
	private final Set<Activity> stopped = new HashSet<>();
	private StubServer server;

	/** Resets the app's singletons and statics, then serves dataDir. */
	protected void serve(File dataDir) throws Exception {
		set("hdp.util.Config", "config", null);
		set("hdp.util.LiveDataHelper", "mInstance", null);
		set("hdp.util.DBHelper", "mInstance", null);
		// Runs after the singletons are nulled, so getInstance builds a fresh helper instead of
		// the last test's.
		MyApp.dataHelper = LiveDataHelper.getInstance(RuntimeEnvironment.getApplication());
		MyApp.backnumlist = new ArrayList<Integer>();
		MyApp.AUTO_CHANGE_ENCODE_MODEL = true;
		MyApp.UpdateApk = MyApp.ExitPicUrl = MyApp.ExitPicMd5 = MyApp.ExitPicaddr = MyApp.Picaddr = MyApp.TuMd5 = MyApp.SHowTxt = "";
		CommonCst.LiveEpg = CommonCst.LiveNextEpg = "-";
		BaseActivity.IsHuiBo = false;
		// Out of touch mode, requestFocus and key focus behave as with a D-pad.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false); // a TV box: keys only
		data = dataDir;
		server = StubServer.start(dataDir, PORT);
		// Every source lasts an hour (3600000 ms); one listed in dead gets a preparation delay of
		// -1, so it never prepares, the others prepare after 200 ms.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> {
			for (String d : dead) {
				// Each dead string is made into the DataSource the shadow compares, so it matches
				// a player given that same string.
				if (DataSource.toDataSource(d).equals(ds)) {
					return new ShadowMediaPlayer.MediaInfo(3600000, -1);
				}
			}
			return new ShadowMediaPlayer.MediaInfo(3600000, 200);
		});
	}

	/**
	 * Sets a static field by class and field name, private ones too; a wrong name throws instead
	 * of passing silently.
	 */
	private static void set(String cls, String field, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Runs after each test, so the port is free for the next serve(); the check covers a test that
	 * never called serve().
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Writes a file the server answers for http://host/path. */
	protected void put(String hostPath, String body) throws Exception {
		put(hostPath, body.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * hostPath is host and path, query included, used as one relative file name under data; parent
	 * folders are made as needed.
	 */
	protected void put(String hostPath, byte[] body) throws Exception {
		File f = new File(data, hostPath);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body);
	}

	/** The data the start needs: update info (no newer version), the province, a channel list of two types. */
	protected void defaultData() throws Exception {
		put("203.0.113.53/mobile/update.txt", update(1, ""));
		put("int.dpool.sina.com.cn/iplookup/iplookup.php?format=json", "{\"province\":\"广东\"}");
		// Channels 1 and 2 are of type 1, channel 3 of type 2; only channel 1 has an epgid and a
		// huibo value.
		put("203.0.113.53/apk_api/itv_m_v5.zip", "{\"type\":[{\"id\":\"1\",\"name\":\"新闻\"},{\"id\":\"2\",\"name\":\"体育\"}],\"live\":["
				+ channel(1, "1", "新闻一台", "tvmao-XW1", "xw1") + "," + channel(2, "1", "新闻二台", "", "") + ","
				+ channel(3, "2", "体育台", "", "") + "]}");
	}

	/** Update info of that version, with extra JSON members. */
	protected static String update(int verCode, String extra) {
		// verName follows verCode, so 3 gives "3.0". A non-empty extra must start with a comma,
		// since it follows the last member directly.
		return "{\"verCode\":" + verCode + ",\"verName\":\"" + verCode + ".0\",\"apkurl\":\"" + HOST + "/apk/\",\"channelpush\":0,"
				+ "\"recommendapp\":{\"name\":\"助手\",\"packagename\":\"example.helper\"}" + extra + "}";
	}

	/** A channel of the list, with the sources HOST/live/<num>a.m3u8 and <num>b.m3u8. */
	protected static String channel(int id, String type, String name, String epgid, String huibo) {
		// num equals id and urllist joins the two sources with '#'. Values go in unescaped, so
		// they must hold no quote or backslash.
		return "{\"id\":" + id + ",\"itemid\":\"" + type + "\",\"num\":" + id + ",\"name\":\"" + name + "\",\"urllist\":\""
				+ src(id, "a") + "#" + src(id, "b") + "\",\"epgid\":\"" + epgid + "\",\"huibo\":\"" + huibo + "\"}";
	}

	protected static String src(int num, String which) {
		// src(2, "a") gives HOST + "/live/2a.m3u8".
		return HOST + "/live/" + num + which + ".m3u8";
	}

	/** The source the player in front has started, or null while nothing plays. */
	protected String playing() {
		try {
			return playingSource();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Null with no activity in front, no view whose class name ends in VideoView, no player yet,
	 * or a player not in STARTED; a paused player counts as nothing playing.
	 */
	private String playingSource() throws Exception {
		View video = front() == null ? null : find(front().getWindow().getDecorView(), "VideoView");
		Object mp = video == null ? null : field(video, "mMediaPlayer");
		if (mp == null || shadowOf((MediaPlayer) mp).getState() != ShadowMediaPlayer.State.STARTED) {
			return null;
		}
		return (String) field(shadowOf((MediaPlayer) mp).getDataSource(), "dataSource");
	}

	/**
	 * Depth-first, the view before its children; the first match in child order wins.
	 */
	private static View find(View v, String classNameEnd) {
		if (v.getClass().getName().endsWith(classNameEnd)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), classNameEnd);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Walks from the object's class up through its superclasses until one declares name, so
	 * inherited private fields are found.
	 */
	protected static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException inSuperclass) {
				// look further up
			}
		}
	}

	/** Starts the app from the launcher's intent, with the given extras. */
	protected Activity launch(Intent extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		launch.putExtras(extras);
		return start(launch);
	}

	protected Activity launch() throws Exception {
		return launch(new Intent());
	}

	/** Creates, starts and resumes the activity the intent names over the one in front, which stops, as the system would. */
	protected Activity start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// Taken before the new controller joins the list; afterwards front() would return the new
		// activity.
		Activity parent = front();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		parents.put(c.get(), parent);
		if (parent != null) {
			// Order as on a device: the old activity pauses, the new one is created, started and
			// resumed, then the old one stops.
			controller(parent).pause();
		}
		c.setup();
		if (parent != null) {
			controller(parent).stop();
			// Marked so follow restarts it when the new one finishes, and skips pause and stop if
			// it finishes while below.
			stopped.add(parent);
		}
		return c.get();
	}

	/**
	 * Matches by identity; an activity not started through start() throws.
	 */
	private ActivityController<? extends Activity> controller(Activity a) {
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == a) {
				return c;
			}
		}
		throw new IllegalStateException(a + " not started here");
	}

	/** Lets the app run for ms: its threads in real time, its looper in step with them. */
	protected void run(long ms) throws Exception {
		// Whole steps only: run(120) runs three steps, 150 ms.
		for (long t = 0; t < ms; t += STEP) {
			step();
		}
	}

	/** Runs the app until cond holds; fails after 20 s with what the screen shows. */
	protected void until(BooleanSupplier cond) throws Exception {
		// The 20 s is counted in steps, about 400 of them; cond is checked before each step, so
		// one already true costs none.
		for (long t = 0; !cond.getAsBoolean(); t += STEP) {
			if (t > 20000) {
				throw new AssertionError("timed out; front: " + front() + "\n" + screen());
			}
			step();
		}
	}

	/** Moves the app's clock on by ms at once (timeouts), without waiting for its threads. */
	protected void advance(long ms) throws Exception {
		// Only the main looper's clock moves; the app's own threads get no real time here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		follow();
	}

	private void step() throws Exception {
		// The sleep lets the app's own threads post their work; idling by the same 50 ms then runs
		// it along with whatever fell due.
		Thread.sleep(STEP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		follow();
	}

	/** Starts what the app asked to start and ends what it finished. */
	private void follow() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		// Drains every start the app queued, including those made by activities started in this
		// same loop.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			ComponentName c = next.getComponent();
			if (c != null && c.getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				outside.add(next);
			}
		}
		for (ActivityController<? extends Activity> c : new ArrayList<>(controllers)) {
			Activity a = c.get();
			// A finished activity still in front is paused and stopped before destroy; one already
			// stopped under another is only destroyed.
			if (a.isFinishing() && !a.isDestroyed()) {
				(stopped.remove(a) ? c : c.pause().stop()).destroy();
				Activity parent = parents.get(a);
				// The parent gets a result and restarts only if it is now in front and was stopped
				// by start().
				if (parent != null && parent == front() && stopped.remove(parent)) {
					// as for the app's target SDK: the result comes while the activity below is stopped, then it restarts
					try {
						shadowOf(parent).receiveResult(c.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
					} catch (RuntimeException notForResult) {
						// started without startActivityForResult
					}
					// onRestart and onStart, then resume; it isn't stopped again, since start()
					// already did.
					controller(parent).restart().resume();
				}
			}
		}
		// Runs what the results and restarts posted, without moving the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user comes back from another app (an installer, the settings): the activity in front is stopped, then resumed. */
	protected void comeBack() throws Exception {
		// Only the activity in front goes through the cycle; those stopped below it are left
		// alone.
		for (ActivityController<? extends Activity> c : controllers) {
			if (c.get() == front()) {
				c.pause().stop().restart().resume();
			}
		}
		// Picks up anything the resumed activity started or finished.
		follow();
	}

	/** The dialog shown last. */
	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The activity in front: the last one started that is still running. */
	protected Activity front() {
		// From the newest back, so a finished activity leaves the one below in front even before
		// follow destroys it.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	private static List<View> windows() {
		List<View> shown = new ArrayList<>();
		for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
			if (v.isShown()) {
				shown.add(v);
			}
		}
		return shown;
	}

	/**
	 * Presses a key on the window in front: a KeyEvent.KEYCODE_* name without its prefix (3 is the
	 * digit), or a key code. An arrow that no view takes moves the focus, as the system does.
	 */
	protected void press(String key) throws Exception {
		// "3" gives KEYCODE_3, the digit; only a name that is no key, such as "19", is read as a
		// key code, and a non-number then throws.
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + key);
		if (code == KeyEvent.KEYCODE_UNKNOWN) {
			code = Integer.parseInt(key);
		}
		View target = null;
		// The last focusable shown window in the list takes the keys; windows with
		// FLAG_NOT_FOCUSABLE are passed over.
		for (View v : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) v.getLayoutParams();
			if ((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				target = v;
			}
		}
		// Only the four arrows map to a focus direction; 0 means no focus move.
		int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
				: code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
		// The focus moves only when no view took the down and some view in the window has focus;
		// the next view is sought from that one.
		if (!target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && direction != 0 && target.findFocus() != null) {
			View next = target.findFocus().focusSearch(direction);
			if (next != null) {
				next.requestFocus(direction);
			}
		}
		// The up goes to the same window as the down, even if the down moved the focus or opened a
		// window.
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(STEP);
	}

	/**
	 * Sends a system broadcast to the app's manifest receivers whose filters match it, as the
	 * system does (Robolectric registers them by their actions only, so an intent with data, such
	 * as a mounted card's file:// address, would reach none of them).
	 */
	protected void broadcast(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The package manager matches the whole filter, data included; each receiver is built anew
		// by its no-arg constructor and called on this thread.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		run(STEP);
	}

	/** The texts that the windows on screen show, one window a line. */
	protected static String screen() {
		StringBuilder sb = new StringBuilder();
		for (View v : windows()) {
			List<String> texts = new ArrayList<>();
			texts(v, texts);
			// Each line reads "  [title] text | text", the form the tests match with contains().
			sb.append("  [").append(((WindowManager.LayoutParams) v.getLayoutParams()).getTitle()).append("] ")
					.append(String.join(" | ", texts)).append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, List<String> out) {
		// Hidden views and their children add nothing; empty texts are skipped and line breaks
		// become spaces, so a window stays on one line.
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString().replace('\n', ' '));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}
}
