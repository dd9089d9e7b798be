/*
 * Opens two articles with enclosures. On the first, a tap on the YouTube badge must start a VIEW
 * intent to the video's page. On the second, in the "ВИДЕО" section, a tap on the play mark must
 * open the player with the server's mp4 URI and start it playing. mark() finds the badge or mark
 * by the drawable resource it was created from.
 */
package ru.belrolia.reader3.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.belrolia.reader3.AppRun;
import ua.com.belrolia.R;

/** A YouTube enclosure shows its badge and opens outside; a video enclosure shows its play mark and plays in ActivityVideoView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {

	@Test
	public void youtubeOpensOutsideAndVideoPlaysInThePlayer() throws Exception {
		Activity main = AppRun.follow(AppRun.launch(), 20000);
		Activity rocket = AppRun.openArticle(main, "Видео: запуск ракеты с космодрома");
		AppRun.tap(rocket, mark(rocket, R.drawable.youtube));
		Intent outside = shadowOf(rocket).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", outside.getDataString());
		// Finishing the first article returns control to main for the next section pick.
		rocket.finish();

		AppRun.openSection(main, "ВИДЕО");
		Activity river = AppRun.openArticle(main, "Видео: ледоход на реке");
		AppRun.shot(river, "video_article");
		AppRun.tap(river, mark(river, R.drawable.play));
		Activity player = AppRun.follow(river, 5000);
		VideoView video = (VideoView) player.findViewById(R.id.video_view);
		// The shadow VideoView reports the URI set on it.
		assertEquals(AppRun.server().baseUrl() + "/media/v1072.mp4", shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());
	}

	/** The mark drawn from the drawable res over the picture of the article on the screen, once the picture can be tapped. */
	static View mark(Activity content, int res) throws Exception {
		// One-element arrays let the lambda below record results, because locals captured by a
		// lambda cannot be reassigned.
		ImageView[] found = new ImageView[1];
		int[] at = new int[2];
		AppRun.waitFor(() -> {
			for (View v : AppRun.views(content, ImageView.class)) {
				v.getLocationInWindow(at);
				// Only image views with x inside [0, window width) are on the visible page; the
				// drawable's source resource identifies the mark.
				if (at[0] >= 0 && at[0] < v.getRootView().getWidth() && ((ImageView) v).getDrawable() != null && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == res)
					found[0] = (ImageView) v;
			}
			// The wait ends only when the mark is found and the first child of its parent, the
			// picture, has a click listener, so the tap will be handled.
			return found[0] != null && ((android.view.ViewGroup) found[0].getParent()).getChildAt(0).hasOnClickListeners();
		}, 10000);
		// If the wait timed out, this may still be null.
		return found[0];
	}
}
