/*
 * Drives the app through AppRun from ActivityStart to ActivityMain and writes both screens to
 * target/screens. It then checks that the main screen shows the section name and the article
 * headline that the stub server supplies.
 */
package ru.belrolia.reader3;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import ru.belrolia.reader3.activity.ActivityMain;
import ru.belrolia.reader3.activity.ActivityStart;

/** The README's start command: the app from its launcher activity to the main screen, each screen written out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

	@Test
	public void startsToTheMainScreenWithTheHandshakeSections() throws Exception {
		ActivityStart start = AppRun.launch();
		AppRun.shot(start, "start");
		// follow waits up to 20 s for the start screen to launch its next activity and returns
		// null if none comes, so assertNotNull has to run before the type check.
		Activity main = AppRun.follow(start, 20000);
		assertNotNull("ActivityMain was not started", main);
		assertTrue(main instanceof ActivityMain);
		// The waitFor result is not asserted: if the headline never arrives, the last assertion
		// fails and prints every text found.
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		AppRun.shot(main, "main");
		List<String> texts = AppRun.texts(main);
		System.out.println("main screen: " + texts);
		assertTrue(texts.toString(), texts.contains("ПОЛИТИКА") && texts.contains("Парламент принял закон об электронной подписи"));
	}
}
