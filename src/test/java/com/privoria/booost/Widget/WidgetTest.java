/*
 * Robolectric test of the home-screen widget: it seeds tasks, creates a widget through the shadow
 * widget manager, then checks the header, the click that opens MainActivity, and the rows built by
 * AppWidgetService's factory. After deleting a task and sending the refresh broadcast to the
 * provider, it checks that the factory's reloaded data drops that row.
 */
package com.privoria.booost.Widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.privoria.booost.Database.contract;
import com.privoria.booost.MainActivity;
import com.privoria.booost.R;
import com.privoria.booost.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void widgetShowsTodaysOpenTasksAndOpensTheApp() {
        // Only plain, star and late are open and on day 1; done and tomorrow are seeded to be left
        // out.
        int plain = Tasks.add("plain", 0, 1, 0, -1);
        Tasks.add("star", 0, 1, 999, -1);
        Tasks.add("late", 0, 1, 2, -1);
        Tasks.add("done", 1, 1, 0, -1);
        Tasks.add("tomorrow", 0, 2, 0, -1);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id serves both to read the widget's view and to request its row factory.
        int widgetId = widgets.createWidget(AppWidgetProvider.class, R.layout.widgetlayout);
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Booost, " + new SimpleDateFormat("dd MMM").format(new Date()),
                ((TextView) widget.findViewById(R.id.widgetHeader)).getText().toString());
        // Clicking the widget's root layout must start MainActivity, read back from the next
        // started activity intent.
        widget.findViewById(R.id.widgetRelativeLayout).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The factory is requested with the widget's id, and onCreate is called before any row is
        // read.
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(AppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        rows.onCreate();
        // Expected order is star (999), then late (2), then plain (0), the same open-by-priority
        // order as the app's pages.
        String[] titles = {"star", "late", "plain"};
        // From the seeded priorities: red for 999 and 2, blue for 0; the star only for 999; the
        // counter shows two spaces for 999, the number for 2, and is hidden for 0.
        int[] backgrounds = {R.drawable.round_rectangle_red, R.drawable.round_rectangle_red, R.drawable.round_rectangle_blue};
        int[] stars = {View.VISIBLE, View.INVISIBLE, View.INVISIBLE};
        String[] counters = {"  ", "2", null};
        assertEquals(3, rows.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each RemoteViews is applied into real views under a throwaway parent so its children
            // can be inspected.
            View row = rows.getViewAt(i).apply(app, new FrameLayout(app));
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.listviewtext)).getText().toString());
            // getCreatedFromResId reports which drawable resource the background was built from.
            assertEquals(backgrounds[i], shadowOf(row.findViewById(R.id.widget_listview_item_layout).getBackground()).getCreatedFromResId());
            assertEquals(stars[i], row.findViewById(R.id.golden_star).getVisibility());
            TextView counter = row.findViewById(R.id.widget_procrastination_counter);
            // A hidden counter maps to null, so one comparison checks both visibility and text.
            assertEquals(counters[i], counter.getVisibility() == View.VISIBLE ? counter.getText().toString() : null);
        }

        // Deletes plain through the provider, then sends the refresh action to the provider with
        // an int array of widget ids.
        app.getContentResolver().delete(ContentUris.withAppendedId(contract.PATH_TASKS_URI, plain), null, null);
        new AppWidgetProvider().onReceive(app, new Intent(app, AppWidgetProvider.class)
                .setAction("com.privoria.booost.action.REFRESH").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, new int[]{widgetId}));
        // The factory reloads in onDataSetChanged, leaving only star and late.
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
    }
}
