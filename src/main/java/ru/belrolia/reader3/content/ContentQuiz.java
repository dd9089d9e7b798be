/*
 * Hosts a quiz article by reading the current data as a DataArticle, reporting the screen open
 * with the feed and quiz titles, and handing the article to a QuizActivityAdapter. Whenever the
 * adapter reports a change, the holder's child is replaced with the adapter's current view. The
 * counter is then synced with the static QuizActivityAdapter.mState. That static state is cleared
 * when the content activity exits. Most lifecycle hooks of the content interface are left empty.
 */
package ru.belrolia.reader3.content;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import dordanex.AbstractGenre;
import dordanex.ActivityContent;
import dordanex.Vova;

import ru.belrolia.reader3.common.HandshakeUtil;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.common.QuizActivityAdapter;
import ru.belrolia.reader3.common.QuizState;
import ru.belrolia.reader3.data.DataArticle;
import ru.belrolia.reader3.tagmanager.TagM;
import ru.belrolia.reader3.ui.UiBarContent;
import ru.belrolia.reader3.ui.UiQuizCounter;

import ua.com.belrolia.R;

public class ContentQuiz extends RelativeLayout implements AbstractGenre.IContent {

	private ViewGroup mContentHolder;

	QuizActivityAdapter adapter;

	private UiQuizCounter ui_quizcounter;
    private UiBarContent ui_barcontent;

	public ContentQuiz(Context context) {
		super(context);

		inflate(context, R.layout.content_quiz, this);

		mContentHolder = (ViewGroup)findViewById(R.id.content_holder);
		ui_quizcounter = (UiQuizCounter) findViewById(R.id.ui_quiz_counter);

		// Describe ui callbacks
		ActivityContent.SetCallback(new Vova.GenresData.IViewContentCallback() {

			@Override
			public void OnStart() {
			}

			@Override
			public void OnExit() {
				// mState is static, so it is reset here when the activity exits rather than along
				// with this view.
				QuizActivityAdapter.mState = null;
			}
		});

		DataArticle quiz = (DataArticle) Vova.GenresData.GetCurrentData();
		TagM.EventOpenScreen("/"+HandshakeUtil.Current().GetCurrentFeed().title+"/"+quiz.title);
		
		adapter = new QuizActivityAdapter(quiz, new QuizActivityAdapter.OnDataChangeListener() {

			@Override
			public void onDataChanged() {
				// The holder shows one view at a time: the old view is removed before the
				// adapter's current view is added.
				mContentHolder.removeAllViews();
				mContentHolder.addView(adapter.getView());
				ui_quizcounter.setCurrent(QuizActivityAdapter.mState.questionIndex());

				// The Next button is made visible only at the correct-answer stage.
				if (QuizActivityAdapter.mState.stage() == QuizState.Stage.CORRECT_ANSWER)
					ui_quizcounter.setNextVisible();
				
				// The counter is hidden on the start and result stages and shown on every other
				// stage.
				if (QuizActivityAdapter.mState.stage() == QuizState.Stage.RESULT || QuizActivityAdapter.mState.stage() == QuizState.Stage.START){
					ui_quizcounter.setVisibility(GONE);
				} else {
					ui_quizcounter.setVisibility(VISIBLE);
				}
			}
		});

		// Connect the counter's 'Next Question' button to the adapter's listener.
		ui_quizcounter.setNextOnClick(adapter.mOnNextQuestionButtonOnClickListener);
		// The counter's range comes from the number of questions, and its index starts at 0 before
		// adapter.update() runs.
		ui_quizcounter.setSize(quiz.questions.size());
		ui_quizcounter.setCurrent(0);

		adapter.update();
		
        ui_barcontent = (UiBarContent)findViewById(R.id.ui_barcontent_quiz);
        // Any failure while reading the current genre name is caught and printed, and the bar text
        // then stays unset.
        try{
			ui_barcontent.SetText(Vova.GenresData.GetCurrentGenre().GetName().toUpperCase());
		}catch(Exception e){e.printStackTrace();}
		
		if(Loader.Self()!=null && Loader.Self().GetIsBlackScreen()){
			setBackgroundColor(0xFF000000);
		} else {
			setBackgroundColor(0xFFffffff);
		}
	}
	
    @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
        // The bar's click handler is set on each attach to the window and finishes the content
        // activity.
        ui_barcontent.SetOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityContent.Self().finish();
			}
		});
	}

	@Override
	public void Destroy() {
	}

	@Override
	public void Resume() {
	}

	@Override
	public void onUpdate() {
	}

	@Override
	public void onHandshakeUpdate() {
	}

	@Override
	public void Refresh() {
	}
	
	@Override
	public Object onSaveInstance() {
		return null;
	}
	
	@Override
	public void RestoreInstance(Object object) {
	}
}
