/*
 * Plays the quiz article by clicking visible texts through AppRun.click. It goes from the start
 * page through a right answer, whose explanation is added to the chosen option's text, and a wrong
 * answer that offers retry and show-answer actions, then a third answer and the results page. The
 * counts on the results page follow from the answers chosen: two right and one wrong. The final
 * button must finish the quiz activity, and the resumed main list must still show the section and
 * the quiz title.
 */
package ru.belrolia.reader3.content;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import ru.belrolia.reader3.AppRun;

/** A quiz of the section "Викторины" from its start page through right and wrong answers to the result, and back to the section. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizJobTest {

	@Test
	public void aQuizIsPlayedToItsResult() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		AppRun.waitFor(() -> AppRun.texts(main).contains("ВИКТОРИНЫ"), 20000);
		AppRun.click(main, "ВИКТОРИНЫ");
		Activity quiz = AppRun.openArticle(main, "Викторина: знаете ли вы столицы?");
		assertTrue(AppRun.texts(quiz).containsAll(Arrays.asList("ВИКТОРИНЫ", "Три вопроса о столицах мира.", "Начать")));
		AppRun.click(quiz, "Начать");
		// The counter reads current over total, so 1 / 3 means three questions.
		assertTrue(AppRun.texts(quiz).containsAll(Arrays.asList("1 / 3", "Столица Австралии?", "Сидней", "Канберра", "Мельбурн")));
		AppRun.click(quiz, "Канберра");
		AppRun.shot(quiz, "jobsE_quiz_correct");
		// After a right answer the option's text gains a second line with the explanation, so the
		// whole two-line string is matched.
		assertTrue(AppRun.texts(quiz).contains("Канберра\nКанберра — столица с 1913 года."));
		AppRun.click(quiz, "Следующий вопрос");
		AppRun.click(quiz, "Торонто");
		AppRun.shot(quiz, "jobsE_quiz_wrong");
		assertTrue(AppRun.texts(quiz).containsAll(Arrays.asList("2 / 3", "Попробовать ещё раз", "Показать правильный ответ")));
		AppRun.click(quiz, "Следующий вопрос");
		AppRun.click(quiz, "Бразилиа");
		AppRun.click(quiz, "Результаты");
		AppRun.shot(quiz, "jobsE_quiz_result");
		assertTrue(AppRun.texts(quiz).toString(), AppRun.texts(quiz).containsAll(Arrays.asList("Правильных ответов: 2", "Неправильных ответов: 1", "Неплохо!\nВы знаете большинство столиц.")));
		AppRun.click(quiz, "Вернуться к новостям");
		// The quiz must be finishing before main is resumed.
		assertTrue(quiz.isFinishing());
		AppRun.resume(main);
		assertTrue(AppRun.texts(main).containsAll(Arrays.asList("ВИКТОРИНЫ", "Викторина: знаете ли вы столицы?")));
	}
}
