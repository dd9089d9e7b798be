/*
 * Walks the search bar: opens it, checks the prompt, and submits a typed query with the search
 * action. It then opens and closes a result, and searches for a word with no matches. Finally it
 * answers the microphone's recognizer request with a fake result, and checks that the first phrase
 * fills the field and is searched.
 */
package ru.belrolia.reader3.genre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** The search bar: a typed query lists the server's matching articles, an empty or unmatched one the state text; a spoken query is searched. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobTest {

	@Test
	public void typedAndSpokenQueriesListTheMatchingArticles() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("Парламент принял закон об электронной подписи"), 20000);
		main.findViewById(R.id.image_main_search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ui_main_search).getVisibility());
		// An empty bar shows the prompt text.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("Введите запрос для поиска"), 5000));
		EditText edit = (EditText) main.findViewById(R.id.edit_search);
		// The fragment "москв" matches both titles containing "Москве".
		edit.setText("москв");
		// The search runs on the keyboard's search action, not on a text change.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).containsAll(Arrays.asList("В Москве открылся новый технопарк", "В Москве запустили новые автобусные маршруты")), 10000));
		AppRun.shot(main, "jobsE_search_results");
		// Opening and finishing a result, then resuming main, shows the bar still works for the
		// next query.
		Activity article = AppRun.openArticle(main, "В Москве открылся новый технопарк");
		article.finish();
		AppRun.resume(main);
		edit.setText("жирафы");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No match shows the state text instead of a list.
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("По вашему запросу ничего не найдено"), 10000));

		main.findViewById(R.id.image_search_say).performClick();
		// The microphone starts a speech-recognizer activity for a result; its intent is taken so
		// it can be answered.
		Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		// Two candidates are returned; the field afterwards holds only the first.
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("фестиваль", "фестивали")));
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK, heard);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(main).contains("В Москве пройдёт фестиваль уличной музыки"), 10000));
		AppRun.shot(main, "jobsE_search_voice");
		assertEquals("фестиваль", edit.getText().toString());
	}
}
