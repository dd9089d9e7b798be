/*
 * Builds the quiz screen for the current stage of the shared static QuizState. That stage is one
 * of start, question, correct answer, wrong answer or results. Each button changes that state and
 * then calls update(), and the listener's owner responds by asking getView() for a newly inflated
 * page. Because mState is static, a rebuilt adapter resumes at the same place. The owner has to
 * clear it when the quiz closes.
 */
package ru.belrolia.reader3.common;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dordanex.ActivityContent;
import dordanex.ReaderApplication;

import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.data.DataQuiz;

import ua.com.belrolia.R;

/**
 * Builds the page of the quiz for the current stage and moves the quiz on from its buttons.
 * Every move reports through OnDataChangeListener, whose owner shows getView().
 */
public class QuizActivityAdapter {

	public interface OnDataChangeListener {
		void onDataChanged();
	}

	/** Kept while the quiz screen lives (also across its rebuilds); cleared on exit. */
	public static QuizState mState;

	private final DataArticle mQuiz;
	private final OnDataChangeListener mListener;

	/**
	 * For an outside next button: moves to the next question, or to the results after the last
	 * one, then asks for a redraw.
	 */
	public final View.OnClickListener mOnNextQuestionButtonOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mState.next();
			update();
		}
	};

	public QuizActivityAdapter(DataArticle aQuiz, OnDataChangeListener aListener) {
		mQuiz = aQuiz;
		mListener = aListener;
		// An existing state is reused, so rebuilding the screen keeps the progress. A new state
		// gets one result slot per question.
		if (mState == null)
			mState = new QuizState(aQuiz.questions.size());
	}

	public void update() {
		mListener.onDataChanged();
	}

	public View getView() {
		Context context = ReaderApplication.Self();
		// Only question pages need the current question; START and RESULT have none to look up.
		DataQuiz.Question question = mState.stage() == QuizState.Stage.START || mState.stage() == QuizState.Stage.RESULT
				? null : mQuiz.questions.get(mState.questionIndex());
		View view;
		switch (mState.stage()) {
			case START:
				view = View.inflate(context, R.layout.quiz_start, null);
				((TextView) view.findViewById(R.id.quiz_title)).setText(mQuiz.title);
				TextView desc = (TextView) view.findViewById(R.id.text_quiz_desc);
				View start = view.findViewById(R.id.button_quiz_start);
				// With no questions there is nothing to start, so the start button is hidden and a
				// notice replaces the description.
				if (mQuiz.questions.size() == 0) {
					desc.setText(R.string.quiz_noquestions);
					start.setVisibility(View.GONE);
				} else {
					desc.setText(mQuiz.description != null ? Html.fromHtml(mQuiz.description) : "");
				}
				start.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mState.setStage(QuizState.Stage.QUESTION);
						update();
					}
				});
				break;
			case QUESTION:
				view = View.inflate(context, R.layout.quiz_question, null);
				((TextView) view.findViewById(R.id.question)).setText(question.title);
				QuizRadioGroup answers = (QuizRadioGroup) view.findViewById(R.id.answersList);
				for (int i = 0; i < question.answers.size(); i++)
					answers.addButton(question.answers.get(i).title, i);
				final DataQuiz.Question asked = question;
				answers.setOnButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each button's tag is the answer's index, set by addButton. is_correct is
						// compared as the string "true". QuizState keeps only the first answer to
						// a question, so later tries change the page but not the score.
						mState.answer("true".equals(asked.answers.get((Integer) v.getTag()).is_correct));
						update();
					}
				});
				break;
			case CORRECT_ANSWER:
				view = View.inflate(context, R.layout.quiz_answer_correct, null);
				((TextView) view.findViewById(R.id.question)).setText(question.title);
				// Lists every correct answer, one per line, then the explanation. trim() removes
				// the newline left by the last answer when there is no explanation.
				StringBuilder right = new StringBuilder();
				for (DataQuiz.Answer a : question.answers)
					if ("true".equals(a.is_correct))
						right.append(a.title).append('\n');
				if (question.description != null)
					right.append(Html.fromHtml(question.description));
				((TextView) view.findViewById(R.id.answer)).setText(right.toString().trim());
				break;
			case WRONG_ANSWER:
				view = View.inflate(context, R.layout.quiz_answer_wrong, null);
				((TextView) view.findViewById(R.id.question)).setText(question.title);
				QuizRadioGroup buttons = (QuizRadioGroup) view.findViewById(R.id.buttons);
				buttons.addButton2(context.getString(R.string.quiz_wrongAnswerView_tryAgainButton), 0);
				buttons.addButton2(context.getString(R.string.quiz_wrongAnswerView_showCorrectAnswerButton), 1);
				// On the last question the third button leads to the results. With 5 questions and
				// index 4, 4 + 1 < 5 is false, so the results label is used.
				buttons.addButton2(context.getString(mState.questionIndex() + 1 < mQuiz.questions.size()
						? R.string.quiz_wrongAnswerView_nextQuestionButton : R.string.quiz_wrongAnswerView_resultsButton), 2);
				buttons.setOnButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tags: 0 asks the same question again, 1 shows the correct answer and 2
						// moves on.
						int action = (Integer) v.getTag();
						if (action == 2)
							mState.next();
						else
							mState.setStage(action == 0 ? QuizState.Stage.QUESTION : QuizState.Stage.CORRECT_ANSWER);
						update();
					}
				});
				break;
			// Reached only in the RESULT stage.
			default:
				view = View.inflate(context, R.layout.quiz_result, null);
				int count = mQuiz.questions.size();
				int rightCount = mState.rightCount();
				((TextView) view.findViewById(R.id.rightAnswersCount)).setText(context.getString(R.string.quiz_results_rightAnswerdCount, rightCount));
				((TextView) view.findViewById(R.id.wrongAnswersCount)).setText(context.getString(R.string.quiz_results_wrongAnswersCount, count - rightCount));
				((TextView) view.findViewById(R.id.rating)).setText(rating(rightCount));
				ViewGroup container = (ViewGroup) view.findViewById(R.id.answersContainer);
				for (int i = 0; i < count; i++) {
					ResultItem item = (ResultItem) View.inflate(context, R.layout.quiz_result_item, null);
					item.setText((i + 1) + ". " + mQuiz.questions.get(i).title);
					// A null result, meaning the question was never answered, is shown as not
					// correct.
					item.setCorrect(Boolean.TRUE.equals(mState.mResults[i]));
					container.addView(item);
				}
				view.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the screen that is hosting the quiz.
						ActivityContent.Self().finish();
					}
				});
				break;
		}
		return view;
	}

	/** The verdict with the highest min that the right answers reach, or "" when there is none. */
	CharSequence rating(int aRightCount) {
		// Picks the verdict whose min is the highest one the score reaches. With mins 0, 3 and 5
		// and 4 right answers, the verdict with min 3 is chosen. Each min must parse as an
		// integer, or parseInt throws.
		DataQuiz.Result best = null;
		if (mQuiz.results != null)
			for (DataQuiz.Result r : mQuiz.results)
				if (Integer.parseInt(r.min) <= aRightCount && (best == null || Integer.parseInt(r.min) > Integer.parseInt(best.min)))
					best = r;
		if (best == null)
			return "";
		// A verdict with a description adds it as rendered HTML on a new line after the title.
		return best.description != null ? best.title + "\n" + Html.fromHtml(best.description) : best.title;
	}
}
