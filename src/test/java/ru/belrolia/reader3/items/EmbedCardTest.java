/*
 * Two tests around embed cards and the full-screen picture fragment. The first opens two articles,
 * scrolls each to its iframe card, waits for the card to fill, and taps its picture to open it.
 * The second shows a picture on a bare activity and recreates the activity; the fragment keeps the
 * same drawable. An activity built from saved state, however, has no such fragment.
 */
package ru.belrolia.reader3.items;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ru.belrolia.reader3.common.Starter;
import ru.belrolia.reader3.ui.UiArticleView;
import ru.belrolia.reader3.ui.UiDialogPhoto;
import ua.com.belrolia.R;

/** Instagram and tweet embeds show cards filled from the embed pages; a tap on a card's picture opens it full screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EmbedCardTest {

	@Test
	public void cardsAreFilledAndOpenTheirPictures() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		// The Instagram card shows the account name and fills image_instagram.
		card(AppRun.openArticle(main, "Музей открыл выставку русского авангарда"), "avantgarde_museum", R.id.image_instagram).finish();
		// Switches to the politics section, where the tweet article is listed.
		AppRun.openSection(main, "ПОЛИТИКА");
		Activity tweet = card(AppRun.openArticle(main, "Делегации провели переговоры о торговле"), "Пресс-служба МИД", R.id.image_tweet);
		// The tweet card's text joins the author and the tweet with ", ".
		assertTrue(AppRun.texts(tweet).toString(), AppRun.texts(tweet).toString().contains("Пресс-служба МИД, Переговоры завершились подписанием меморандума о торговле. Подробности на сайте"));
	}

	@Test
	public void anOpenPictureOutlivesARotationAndARestoreWithoutItCloses() throws Exception {
		// A plain FragmentActivity is enough, since StartImageView takes just the activity and a
		// drawable.
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		Drawable picture = new ColorDrawable(Color.RED);
		Starter.StartImageView(screen.get(), picture);
		AppRun.idle(100);
		// Recreation keeps the fragment showing the very same drawable object.
		screen.recreate();
		AppRun.idle(100);
		UiDialogPhoto photo = (UiDialogPhoto) screen.get().getSupportFragmentManager().findFragmentByTag("fragment_dialog_photo");
		assertSame(picture, ((ImageView) photo.getView().findViewById(R.id.image_photoview)).getDrawable());
		Bundle saved = new Bundle();
		screen.saveInstanceState(saved);
		// A fresh activity set up from the saved bundle must not bring the fragment back.
		FragmentActivity restored = Robolectric.buildActivity(FragmentActivity.class).setup(saved).get();
		AppRun.idle(100);
		assertNull(restored.getSupportFragmentManager().findFragmentByTag("fragment_dialog_photo"));
	}

	/** Scrolls the shown article to its card, waits for the card's name and picture, taps the picture. */
	static Activity card(Activity content, String name, int pictureId) throws Exception {
		// Several article views may exist; the one whose left edge is at x=0 in the window is
		// taken, and the last match wins. If none is at 0, article stays null.
		UiArticleView article = null;
		int[] at = new int[2];
		for (View v : AppRun.views(content, UiArticleView.class)) {
			v.getLocationInWindow(at);
			if (at[0] == 0)
				article = (UiArticleView) v;
		}
		int card = 0;
		// Finds the index of the first IframeItem, the card.
		while (!(article.items.get(card) instanceof IframeItem))
			card++;
		// Selecting the card's row brings it into view so it loads.
		article.setSelection(card);
		assertTrue(AppRun.waitFor(() -> AppRun.texts(content).contains(name), 10000));
		ImageView picture = (ImageView) content.findViewById(pictureId);
		AppRun.waitFor(() -> picture.getDrawable() != null, 10000);
		// The filled card has grown below the place the list kept for it: its top is brought up again.
		article.setSelection(card);
		AppRun.idle(100);
		AppRun.shot(content, "card_" + name);
		// The tap opens UiDialogPhoto showing the card picture's own drawable.
		AppRun.tap(content, picture);
		UiDialogPhoto photo = (UiDialogPhoto) ((FragmentActivity) content).getSupportFragmentManager().findFragmentByTag("fragment_dialog_photo");
		assertNotNull(photo);
		assertSame(picture.getDrawable(), ((ImageView) photo.getView().findViewById(R.id.image_photoview)).getDrawable());
		return content;
	}
}
