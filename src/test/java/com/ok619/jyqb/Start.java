package com.ok619.jyqb;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start under Robolectric, as the host does it: JyqbApp, then the launcher SplashActivity; after its 2 s
 * it prints the screen that shows and its texts, and writes target/screens/start.png.
 * Run: mvn -B test -Dtest=Start -Dredirect.output=false
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// 2300 ms is more than the splash's 2 s, so the screen it starts exists when next() is
		// called.
		pass(2300);
		Activity screen = next();
		// The extra 500 ms lets the new screen settle before its texts and the screenshot are
		// taken.
		pass(500);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + " " + screen.getIntent().getStringExtra("clz")
				+ (splash.isFinishing() ? " (splash closed)" : ""));
		System.out.println(texts(screen.getWindow().getDecorView()));
		shot(screen, "start");
	}
}
