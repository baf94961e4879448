package hdp;

import org.junit.Test;

import java.io.File;

/**
 * The app's start, run by name (mvn test -Dtest=StartApp -Dkeys=DPAD_UP,MENU): the stand-in server
 * on stubs/data, the launcher's intent, then each key of -Dkeys on the window in front, printing
 * the activity in front and the texts on screen after each step.
 */
public class StartApp extends AppHarness {

	@Test
	public void start() throws Exception {
		serve(new File("stubs/data"));
		launch();
		show("launched");
		// Waits up to 15 s, in 100 ms runs, for a source to play, then goes on either way.
		for (int t = 0; t < 15000 && playing() == null; t += 100) {
			run(100);
		}
		show("started, playing " + playing());
		// Blank entries, as from an unset -Dkeys, are skipped.
		for (String key : System.getProperty("keys", "").split(",")) {
			if (!key.trim().isEmpty()) {
				press(key.trim());
				run(2000);
				show(key.trim() + ", playing " + playing());
			}
		}
	}

	private void show(String step) {
		System.out.println("== " + step + ": " + (front() == null ? "-" : front().getClass().getSimpleName()) + "\n" + screen());
	}
}
