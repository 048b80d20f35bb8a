/*
 * Drives the channels screen of a freshly launched MainActivity. Pager page 0 is a one-column list
 * and page 1 a three-column grid over the same channels, and every change (search, play,
 * favourite, reorder, host calls) must show on both. Rows are read from the visible child
 * TextViews through the TestApp helpers. Drags are simulated by long-pressing a row and
 * dispatching DragEvents to the drag_target view.
 */
package taltanor.ru.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

import data.model.channel.Channel;
import taltanor.ru.lite.channels.ChannelsFragment;

@RunWith(RobolectricTestRunner.class)
public class ChannelsScreenTest extends TestApp {

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        activity = launch();
    }

    @Test
    public void toggleSwitchesBetweenListAndGrid() {
        ImageView toggle = activity.findViewById(R.id.toggle_button);
        assertEquals(1, ((GridLayoutManager) list(activity, 0).getLayoutManager()).getSpanCount());
        assertEquals(3, ((GridLayoutManager) list(activity, 1).getLayoutManager()).getSpanCount());
        // Each click flips the pager page, and the icon follows: ic_grid on the grid page, ic_list
        // on the list page.
        toggle.performClick();
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(R.drawable.ic_grid, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        toggle.performClick();
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(R.drawable.ic_list, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchKeepsMatchingNamesAndEmptyShowsAll() {
        SearchView search = activity.findViewById(R.id.search_view);
        // Submitting "NEWS" keeps only World News, so the match ignores case, and both pages are
        // filtered.
        search.setQuery("NEWS", true);
        idle();
        assertEquals(Arrays.asList("World News"), rows(activity, 0));
        assertEquals(Arrays.asList("World News"), rows(activity, 1));
        // SearchView submits no empty query itself: the fragment's listener gets it as the host would.
        SearchView.OnQueryTextListener listener = ReflectionHelpers.getField(search, "mOnQueryChangeListener");
        listener.onQueryTextSubmit("");
        idle();
        // The empty query brings back all five channels.
        assertEquals(5, rows(activity, 0).size());
    }

    @Test
    public void tapPlaysAvailableChannelOnly() throws Exception {
        // Child 1 is World News, whose id is "2"; tapping it marks the row with ▶ and a clrGreen
        // background on both pages.
        list(activity, 0).getChildAt(1).performClick();
        idle();
        for (int page = 0; page < 2; page++) {
            assertEquals("▶ World News", rows(activity, page).get(1));
            assertEquals(activity.getResources().getColor(R.color.clrGreen),
                    ((ColorDrawable) list(activity, page).getChildAt(1).getBackground()).getColor());
        }
        // The history write lands after the UI update, so the test waits for ids to read "2"
        // instead of reading it at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(activity.getSharedPreferences("channel_history", Context.MODE_PRIVATE).getString("ids", ""));
            }
        });
        assertEquals("2", activity.getSharedPreferences("channel_history", Context.MODE_PRIVATE).getString("ids", ""));

        // Child 3, Kids, is not available: the tap only toasts, and World News keeps its mark.
        list(activity, 0).getChildAt(3).performClick();
        idle();
        assertEquals("Канал недоступен", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Первый", "▶ World News", "Sport 24", "Kids", "Music Box"), rows(activity, 0));
    }

    @Test
    public void dragToHeaderListAndBelowTheList() {
        // y 10 lies in the header above the pager, where a drop adds the channel to favourites:
        // the row gets a ★ suffix on both pages and a toast.
        drag(0, 10);
        assertEquals("Первый ★", rows(activity, 0).get(0));
        assertEquals("Первый ★", rows(activity, 1).get(0));
        assertEquals("Первый: в избранном", ShadowToast.getTextOfLatestToast());

        View target = list(activity, 0).getChildAt(2);
        // Pager top plus the row's top plus half its height is the middle of row 2 in drag_target
        // coordinates. Первый therefore moves from index 0 to index 2, and World News and Sport 24
        // shift up.
        drag(0, pager(activity).getTop() + target.getTop() + target.getHeight() / 2);
        assertEquals(Arrays.asList("World News", "Sport 24", "Первый ★", "Kids", "Music Box"), rows(activity, 0));

        // A drop far below the last row leaves the order as it was.
        drag(0, 100000);
        assertEquals(Arrays.asList("World News", "Sport 24", "Первый ★", "Kids", "Music Box"), rows(activity, 0));
    }

    @Test
    public void hostCallsAndScrollingWhileDragging() {
        ChannelsFragment fragment = channels(activity);
        // 5 server channels plus 20 added minus World News gives the 24 items checked below.
        // getItemCount is used because only the rows on screen are children.
        for (int i = 0; i < 20; i++) {
            fragment.addChannel(new Channel("extra" + i, "Extra " + i, true));
        }
        // A new Channel with the same id and name as the shown one is enough for the removal.
        fragment.removeChannel(new Channel("2", "World News", true));
        idle();
        for (int page = 0; page < 2; page++) {
            assertEquals(24, list(activity, page).getAdapter().getItemCount());
            assertFalse(rows(activity, page).contains("World News"));
        }

        int height = activity.getResources().getDisplayMetrics().heightPixels;
        RecyclerView list = list(activity, 0);
        list.getChildAt(0).performLongClick();
        dispatch(DragEvent.ACTION_DRAG_STARTED, 0);
        // A drag location on the screen's last pixel row scrolls the list down, so its scroll
        // offset leaves 0.
        dispatch(DragEvent.ACTION_DRAG_LOCATION, height - 1);
        assertTrue(list.computeVerticalScrollOffset() > 0);

        list.getChildAt(1).performClick();
        // With a reload pending the tapped row still gets a ColorDrawable. After the flag is
        // cleared and the list refreshed, that background is drawn with alpha 0.
        fragment.setReloadPending(true);
        idle();
        assertTrue(list.getChildAt(1).getBackground() instanceof ColorDrawable);
        fragment.setReloadPending(false);
        fragment.refreshList();
        idle();
        assertEquals(0, ((ColorDrawable) list.getChildAt(1).getBackground()).getAlpha());

        SearchView search = activity.findViewById(R.id.search_view);
        // These setters are how the host drives the fragment's SearchView.
        fragment.setSearchIconified(false);
        assertFalse(search.isIconified());
        fragment.setSearchFocusable(false);
        assertFalse(search.isFocusable());
        activity.findViewById(R.id.focus_view).requestFocus();
        assertTrue(fragment.isSearchFocused());
    }

    /** Long-presses a row of the list page and drags it to y. */
    private void drag(int row, float y) {
        // STARTED carries no position; LOCATION and ENDED use y, and the final idle lets the
        // posted list updates run.
        list(activity, 0).getChildAt(row).performLongClick();
        dispatch(DragEvent.ACTION_DRAG_STARTED, 0);
        dispatch(DragEvent.ACTION_DRAG_LOCATION, y);
        dispatch(DragEvent.ACTION_DRAG_ENDED, y);
        idle();
    }

    private void dispatch(int action, float y) {
        // Every event uses x 50, so only y decides where the drop lands.
        activity.findViewById(R.id.drag_target).dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(50).setY(y).build());
    }
}
