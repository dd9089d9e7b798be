package ru.belrolia.reader3.common;

/**
 * Where the quiz stands: the current question, the page shown and the first answer given to
 * each question (null until answered).
 */
public class QuizState {

	public enum Stage { START, QUESTION, CORRECT_ANSWER, WRONG_ANSWER, RESULT }

	private int mQuestionIndex;
	private Stage mStage = Stage.START;
	final Boolean[] mResults;

	QuizState(int aCount) {
		mResults = new Boolean[aCount];
	}

	public int questionIndex() {
		return mQuestionIndex;
	}

	public Stage stage() {
		return mStage;
	}

	void setStage(Stage aStage) {
		mStage = aStage;
	}

	/** Records the answer to the current question; only the first one counts. */
	void answer(boolean aCorrect) {
		if (mResults[mQuestionIndex] == null)
			mResults[mQuestionIndex] = aCorrect;
		mStage = aCorrect ? Stage.CORRECT_ANSWER : Stage.WRONG_ANSWER;
	}

	/** Goes to the next question, or to the results after the last one. */
	void next() {
		if (mQuestionIndex + 1 < mResults.length) {
			mQuestionIndex++;
			mStage = Stage.QUESTION;
		} else {
			mStage = Stage.RESULT;
		}
	}

	int rightCount() {
		int n = 0;
		for (Boolean r : mResults)
			if (r != null && r)
				n++;
		return n;
	}
}
