package ru.belrolia.reader3.genre;

import android.os.Handler;

import java.util.ArrayList;

import dordanex.AbstractGenre;
import dordanex.ReaderApplication;
import dordanex.Vova;

import ru.belrolia.reader3.common.Loader;

/**
 * One step of the full update: updates the genre named at num_updateall_current. Its
 * UpdateAllCallback moves the counter on and posts this again; a genre that is not found is
 * skipped here.
 */
class UpdateAllRunnable implements Runnable {
    private final ArrayList<String> genreNames;
    private final Handler handler;

    UpdateAllRunnable(ArrayList<String> genreNames, Handler handler) {
        this.genreNames = genreNames;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (!GenreArticle.IsFullupdating || Loader.Self() == null) {
            return;
        }
        if (GenreArticle.num_updateall_current >= GenreArticle.num_updateall_genrecount) {
            // Normally the last image worker ends the update; with no images pending it ends here.
            if (GenreArticle.num_downloadimages_threadcount == 0 && GenreArticle.list_downloadimages_data.isEmpty()) {
                GenreArticle.CompleteFullUpdate();
            }
            return;
        }
        AbstractGenre genre = Vova.GenresData.GetGenre(genreNames.get(GenreArticle.num_updateall_current));
        if (genre == null) {
            GenreArticle.num_updateall_current++;
            handler.post(this);
            return;
        }
        genre.GetUpdateAdapter(ReaderApplication.Self(), new UpdateAllCallback(this, genre, handler));
    }
}
