/*
 * Drives the quiz panel views. setSize fixes the question count and the bar length, setCurrent
 * moves the counter and bar to a zero-based question, and setNextVisible reveals the button.
 * setSize must come before setCurrent, because the text and the button label read size.
 */
package ru.belrolia.reader3.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belrolia.reader3.common.QuizProgressBar;

import ua.com.belrolia.R;

/**
 * Quiz panel: "i / n" text, a bar per question and the Next button (Results on the last
 * question), which is hidden again on every move.
 */
public class UiQuizCounter extends RelativeLayout
{
	private final TextView text;
	private final QuizProgressBar progress;
	private final Button next;
	private int size;

	public UiQuizCounter(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflate(context, R.layout.ui_quizpanel, this);
		text = (TextView) findViewById(R.id.text_quiz_counter);
		progress = (QuizProgressBar) findViewById(R.id.frame_quiz_counter);
		next = (Button) findViewById(R.id.button_quiz_next);
	}

	public void setSize(int n)
	{
		size = n;
		progress.setLength(n);
		progress.requestLayout();
	}

	public void setCurrent(int i)
	{
		text.setText((i + 1) + " / " + size);
		progress.setCurrent(i);
		progress.invalidate();
		// Example with size 5: i 3 shows "4 / 5" with the next-question label, and i 4 shows "5 /
		// 5" with the results label.
		next.setText(i + 1 < size ? R.string.quiz_correctAnswerView_nextQuestionButton : R.string.quiz_correctAnswerView_results);
		next.setVisibility(View.INVISIBLE);
	}

	public void setNextVisible()
	{
		next.setVisibility(View.VISIBLE);
	}

	public void setNextOnClick(View.OnClickListener listener)
	{
		next.setOnClickListener(listener);
	}
}
