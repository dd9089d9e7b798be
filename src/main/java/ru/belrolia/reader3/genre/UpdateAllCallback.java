/*
 * Handles the adapter result of one genre during the full update started by
 * GenreArticle.UpdateAll. A null or AdapterNull adapter shows an error toast naming the genre;
 * otherwise the genre's images are queued through Download_all_images and the visible list is
 * refreshed, or the cache is cleared if the genre is not on screen. Either way the finished count
 * grows and UpdateAllRunnable is posted again for the next genre.
 */
package ru.belrolia.reader3.genre;

import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.Toast;

import dordanex.AbstractGenre;
import dordanex.AdapterGenre;
import dordanex.Q;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.activity.ActivityMain;

import ua.com.belrolia.R;

class UpdateAllCallback implements AbstractGenre.IGetBaseAdapter {
    final UpdateAllRunnable outer;
    private final Handler handler;

    UpdateAllCallback(UpdateAllRunnable updateAllRunnable, AbstractGenre genre, Handler handler) {
        super();
        this.outer = updateAllRunnable;
        this.genre = genre;
        this.handler = handler;
    }

    private final AbstractGenre genre;

    @Override
    public void ToUpdate() {

    }

    @Override
    public void Post(BaseAdapter a1) {

        // The success path casts the genre, so only GenreArticle instances may be handed to this
        // callback.
        if (a1 == null || a1 instanceof AdapterGenre.AdapterNull) {
            Toast.makeText(ReaderApplication.Self(), Q.getStr(R.string.article_updated_error) + " " + genre.GetName(), Toast.LENGTH_SHORT).show();

        } else {

            ((GenreArticle)genre).Download_all_images();
            if(Vova.GenresData.GetCurrentGenre() == genre) {
                if (ActivityMain.Self() != null) {
                    ActivityMain.Self().RefreshList();
                }
            } else {
                genre.ClearCache();
            }

        }
        // continue with the next genre of the full update
        GenreArticle.num_updateall_current++;
        handler.post(GenreArticle.update_all_run);
    }
}
