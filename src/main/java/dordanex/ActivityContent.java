/*
 * Hosts the content view built by the current genre and keeps it in the static mView, so the view
 * outlives any one activity instance and can be reached by static methods. onCreate shows a
 * placeholder layout and asks the genre for a view. The view arrives later through Post and
 * replaces the layout, unless the activity was destroyed first. Across a configuration change, the
 * view's saved state goes out through onRetainCustomNonConfigurationInstance and comes back to
 * RestoreInstance. Handshake updates from Loader either finish the activity when the genre has
 * changed or are forwarded to the view. finish, Close and onDestroy each release the view or the
 * exit callback.
 */
package dordanex;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import ru.belrolia.reader3.common.FlurryStat;
import ru.belrolia.reader3.common.Loader;
import ru.belrolia.reader3.data.DataHandshake;
import ru.belrolia.reader3.genre.GenreQuiz;
import ru.belrolia.reader3.genre.GenreSettings;

import ua.com.belrolia.R;

public class ActivityContent extends VovaActivity implements Vova.IClosable, Loader.IHandshakeEvent{
    /**
     * An entry that onPrepareOptionsMenu turns into a menu item; setting isShow to false hides it
     * while keeping it in menuList.
     */
    public static class ContentMenuItem {public ContentMenuItem(String name, int icon, MenuItem.OnMenuItemClickListener onMenuItemClickListener) {this.name = name;this.icon = icon; listener = onMenuItemClickListener;}public MenuItem.OnMenuItemClickListener listener; public String name; public int icon; public boolean isShow = true;}
    /**
     * Entries are re-read every time the menu is prepared, so changes to this list appear the next
     * time the menu is shown.
     */
    public ArrayList<ContentMenuItem> menuList = new ArrayList();
    /**
     * Set in onCreate and onResume and cleared in Close, so it can still point to an instance that
     * has already finished.
     */
    static ActivityContent self;
    /**
     * The genre is told content is exiting first, and any failure there is ignored. The view is
     * captured in closing so the delayed task nulls mView only if no newer view replaced it within
     * those 100 ms. The exit callback is cleared after firing, so a second finish does not repeat
     * OnExit.
     */
    @Override public void finish()
    {
        try {
                Vova.GenresData.GetCurrentGenre().OnExitContent();
        }catch (Exception e){}
        Handler h = new Handler(Looper.getMainLooper());
        final View closing = mView;
        h.postDelayed(new Runnable(){public void run() {
            try {
                Vova.Close(closing);
                if (mView == closing) mView = null;
            }catch (Exception e){e.printStackTrace();}
        }},100);
        if (callback != null)
        {
            callback.OnExit();
            callback = null;
        }
        super.finish();
    }
    public static ActivityContent Self()
    {
        return self;
    }

    /**
     * Saves the content state, then closes and drops the static view, so the recreated activity
     * builds a fresh one. The returned object comes back in onCreate through
     * getLastCustomNonConfigurationInstance, and it is null when the shown view is not an
     * IContent.
     */
    @Override public Object onRetainCustomNonConfigurationInstance()
    {
        Object state = null;
        if (mView != null && mView instanceof AbstractGenre.IContent) {
            state = ((AbstractGenre.IContent)mView).onSaveInstance();
        }
        try {
            Vova.Close(mView);
            mView = null;
        }catch (Exception e){e.printStackTrace();}
        return state;
    }
    protected void onDestroy()
    {
        // Set before anything else, so a Post callback that arrives after this point closes its
        // view instead of attaching it to a dead activity.
        destroyed = true;
        try {
            Loader.Self().UnregHandshakeEvent(this);
            if (mView != null && mView instanceof AbstractGenre.IContent) {
                ((AbstractGenre.IContent) mView).Destroy();
            }
        } catch (Exception e) {e.printStackTrace();}
        super.onDestroy();

        FlurryStat.CloseArticlesOpen();
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Clears and rebuilds the whole menu from menuList on every preparation, adding only entries
     * with isShow true. A null list leaves the menu empty.
     */
    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.clear();
        if (menuList == null) {
            return true;
        }
        for ( final ContentMenuItem item : menuList) {
            if (item.isShow) {
                MenuItem itemM = menu.add(item.name);
                itemM.setIcon(item.icon);
                // The wrapper always returns true, so the click counts as consumed whatever the
                // entry's own listener returns.
                itemM.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem i) {
                        item.listener.onMenuItemClick(i);
                        return true;
                    }
                });
            }
        }
        return true;
    }

    /**
     * If Loader has no instance the activity finishes. bool_resume is false for the first onResume
     * after creation, so Resume reaches the content only when the user returns to an activity
     * already shown.
     */
    @Override protected void onResume()
    {
        super.onResume();
        self = this;
        if (Loader.Self() == null)
        {
            finish();
        }
        else {
            if (bool_resume && mView != null && mView instanceof AbstractGenre.IContent) {
                ((AbstractGenre.IContent) mView).Resume();
            }
            bool_resume = true;
        }
    }
    boolean bool_resume = false;
    boolean destroyed = false;
    /**
     * Returns the shown view only when it implements IContent; otherwise it returns null.
     */
    public AbstractGenre.IContent GetContent()
    {
        return mView != null && mView instanceof AbstractGenre.IContent ? (AbstractGenre.IContent)mView : null;
    }
    /**
     * The activity finishes at once when Loader has no instance. Otherwise, any view left by an
     * earlier instance is closed before a new one is requested. Portrait is locked on phones for
     * the settings genre or a quiz, and on BlackBerry phones.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Loader.Self() == null)
        {
            finish();
        }
        else {
            self = this;
            Vova.Close(mView);
            mView = null;
            try {
                    if (Loader.IsPhone() && Vova.GenresData.GetCurrentGenre().GetName().equals(GenreSettings.NAME))
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                if (Loader.IsPhone() && Vova.GenresData.GetCurrentGenre() instanceof GenreQuiz) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } catch (Exception e) { e.printStackTrace(); }
            if (Loader.IsBlackberry() && Loader.IsPhone()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            Loader.Self().RegHandshakeEvent(this);
            if (callback == null)
            {
                SetCallback(null);
            }

            setContentView(R.layout.activity_content);

            // Hides the panel in the placeholder layout; the same id is hidden again inside the
            // genre view once it replaces this layout.
            try {
                if (Loader.Self().IsHidePanel()) {
                    findViewById(R.id.frame_contentmenu).setVisibility(View.GONE);
                }
            }catch (Exception e){}


            frame_contentcontainer = (RelativeLayout)findViewById(R.id.frame_contentcontainer);
            if (Loader.Self() != null && Loader.Self().GetIsBlackScreen()) {
                frame_contentcontainer.setBackgroundColor(getResources().getColor(R.color.bar_for_black));
            }
            // Holds what onRetainCustomNonConfigurationInstance returned before recreation, or
            // null on a first launch.
            final Object state = getLastCustomNonConfigurationInstance();
            {
                if (Vova.GenresData.GetCurrentGenre() != null) {
                        try {
                            // These record which genre this activity shows; Updated compares them
                            // against the current genre to decide whether to finish.
                            current_id = Vova.GenresData.GetCurrentGenre().GetId();
                            current_name = Vova.GenresData.GetCurrentGenre().GetName();
                            // The view comes back through Post, which may run after onCreate has
                            // returned.
                            Vova.GenresData.GetCurrentGenre().GetContentView(ActivityContent.this, Vova.GenresData.GetCurrentData(), new AbstractGenre.IGetView() {
                                public void Post(View view) {
                                    try {

                                        // A null view means the genre produced nothing to show, so
                                        // the activity closes.
                                        if (view == null) {
                                            finish();
                                        } else if (destroyed) {
                                            // The activity is already gone, so the late view is
                                            // closed and destroyed rather than stored in the
                                            // static slot.
                                            Vova.Close(view);
                                            if (view instanceof AbstractGenre.IContent) {
                                                ((AbstractGenre.IContent) view).Destroy();
                                            }
                                        } else {
                                            // State is restored before the view is attached, and
                                            // the progress bar is hidden only once real content
                                            // exists.
                                            mView = view;
                                            if (mView != null && mView instanceof AbstractGenre.IContent) {
                                                ((AbstractGenre.IContent) mView).RestoreInstance(state);
                                            }
                                            ((ProgressBar) findViewById(R.id.progress_content)).setVisibility(View.GONE);
                                            setContentView(view);
                                            try {
                                                if (Loader.Self().IsHidePanel()) {
                                                    view.findViewById(R.id.frame_contentmenu).setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // Any failure while attaching the view closes the activity
                                        // instead of leaving only the spinner on screen.
                                        finish();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            finish();
                        }


                }
            }
        }
    }
    public static void SetCallback(Vova.GenresData.IViewContentCallback call)
    {
        callback = call;
    }
    /**
     * Static, so this single slot is shared by every instance and survives activity recreation.
     */
    protected static View mView;
    /**
     * Clears self and callback without calling OnExit. It then closes the view and posts an empty
     * layout onto the view's queue. mView is nulled at once, while the posted task still swaps in
     * the empty layout.
     */
    public void Close() {
        self = null;
        callback = null;
        if (mView != null) {
            Vova.Close(mView);
            mView.post(new Runnable() {
                public void run() {
                    try {
                        ActivityContent.this.setContentView(new RelativeLayout(ActivityContent.this));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        mView = null;
    }
    static Vova.GenresData.IViewContentCallback callback;
    RelativeLayout frame_contentcontainer;

    public static void OnUpdate()
    {
        // Reads the slot once, so the type check and the call use the same view even if mView
        // changes meanwhile.
        View view = mView;
        if (view != null && view instanceof AbstractGenre.IContent) {
            ((AbstractGenre.IContent)view).onUpdate();
        }
    }
    String current_id = "";
    String current_name = "";
    /**
     * Returns early when Loader has no instance. The activity finishes only when both the genre id
     * and name differ from the recorded ones: an id changing from 5 to 7 with the same name
     * neither finishes nor forwards anything. With the same id, the update goes to the view.
     */
    public void Updated(DataHandshake new_handshake, DataHandshake old_handshake) {
        if (Loader.Self() == null)
            return;
        String name = Vova.GenresData.GetCurrentGenre().GetName();
        if (!current_id.equals(Vova.GenresData.GetCurrentGenre().GetId()))
        {
            if (!current_name.equals(name))
                finish();
        }
        else {
            if (mView != null && mView instanceof AbstractGenre.IContent) {
                ((AbstractGenre.IContent)mView).onHandshakeUpdate();
            }
        }
    }
}
