/*
 * Tests QuizActivityAdapter against a two-question quiz built in code. The static mState is reset
 * first so no earlier quiz leaks in. A listener records the stage at each data change. The test
 * answers the first question wrongly, retries it correctly, answers the second correctly and moves
 * past the last question. It then checks the recorded stages and the result view's counts and
 * rating.
 */
package ru.belrolia.reader3.common;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataQuiz;
import ru.ixviria.main.ReaderApplication;
import ua.com.belrolia.R;

/**
 * Runs with ReaderApplication so the adapter can inflate its layouts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReaderApplication.class)
public class QuizActivityAdapterTest {

	/**
	 * Each question gets two answers titled "false" and "true", and each is_correct string equals
	 * its title, so the second answer is the correct one.
	 */
	static DataQuiz.Question question(String title) {
		DataQuiz.Question q = new DataQuiz.Question();
		q.title = title;
		q.answers = new ArrayList<DataQuiz.Answer>();
		for (String correct : new String[] {"false", "true"}) {
			DataQuiz.Answer a = new DataQuiz.Answer();
			a.title = correct;
			a.is_correct = correct;
			q.answers.add(a);
		}
		return q;
	}

	/**
	 * min is the fewest correct answers needed for that result's title.
	 */
	static DataQuiz.Result result(String min, String title) {
		DataQuiz.Result r = new DataQuiz.Result();
		r.min = min;
		r.title = title;
		return r;
	}

	@Test
	public void onlyTheFirstAnswerScoresAndTheLastNextShowsTheResult() {
		DataArticle quiz = new DataArticle();
		quiz.title = "Викторина";
		quiz.questions = new ArrayList<DataQuiz.Question>(Arrays.asList(question("Первый"), question("Второй")));
		quiz.results = new ArrayList<DataQuiz.Result>(Arrays.asList(result("2", "Отлично"), result("0", "Попробуйте ещё")));
		final ArrayList<QuizState.Stage> shown = new ArrayList<QuizState.Stage>();
		// mState is static and shared by all adapters, so it is cleared before the adapter builds
		// a new one.
		QuizActivityAdapter.mState = null;
		QuizActivityAdapter adapter = new QuizActivityAdapter(quiz, new QuizActivityAdapter.OnDataChangeListener() {
			@Override
			public void onDataChanged() {
				shown.add(QuizActivityAdapter.mState.stage());
			}
		});

		adapter.getView().findViewById(R.id.button_quiz_start).performClick();
		// The listener is not called on answer(); shown only grows on start and on each Next.
		QuizActivityAdapter.mState.answer(false);
		assertEquals(QuizState.Stage.WRONG_ANSWER, QuizActivityAdapter.mState.stage());
		// Going back to QUESTION allows a second answer, but the count shows it does not score,
		// because only the first answer to a question counts.
		QuizActivityAdapter.mState.setStage(QuizState.Stage.QUESTION);
		QuizActivityAdapter.mState.answer(true);
		assertEquals(QuizState.Stage.CORRECT_ANSWER, QuizActivityAdapter.mState.stage());
		adapter.mOnNextQuestionButtonOnClickListener.onClick(null);
		assertEquals(1, QuizActivityAdapter.mState.questionIndex());
		QuizActivityAdapter.mState.answer(true);
		// Next after the last question moves the stage to RESULT.
		adapter.mOnNextQuestionButtonOnClickListener.onClick(null);

		// The listener ran on start, on the first Next and on the last Next.
		assertEquals(Arrays.asList(QuizState.Stage.QUESTION, QuizState.Stage.QUESTION, QuizState.Stage.RESULT), shown);
		View result = adapter.getView();
		assertEquals("Правильных ответов: 1", ((TextView) result.findViewById(R.id.rightAnswersCount)).getText().toString());
		assertEquals("Неправильных ответов: 1", ((TextView) result.findViewById(R.id.wrongAnswersCount)).getText().toString());
		// One correct answer is below the "2" needed for "Отлично", so the "0" result applies.
		assertEquals("Попробуйте ещё", ((TextView) result.findViewById(R.id.rating)).getText().toString());
	}
}
