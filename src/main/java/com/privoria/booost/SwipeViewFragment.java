/*
 * Shows the tasks of one day, today (day 1) or tomorrow (day 2), as a list read from the tasks
 * content provider, and lets the user move, check and open them. Each action writes its change
 * through the ContentResolver; fillList then rereads that day's rows into the shared list, and the
 * adapter is told to redraw. fillList needs rootView, so it only works once onCreateView has run.
 * Swiping moves a task to the other day and adjusts its priority and alarm. Checking a box sets
 * done and sets or cancels the alarm, and both actions send a refresh broadcast to the home-screen
 * widget.
 */
package com.privoria.booost;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.Database.contract;
import com.privoria.booost.Widget.AppWidgetProvider;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;

public class SwipeViewFragment extends Fragment implements MyAdapter.OnTaskClickListener {

    /**
     * Built in the constructor around list; list is only cleared and refilled, never reassigned,
     * and each refill is followed by notifyDataSetChanged.
     */
    public MyAdapter madapter;
    private ArrayList<Task> list =  new ArrayList<>();
    private View rootView;
    /**
     * 1 for today, 2 for tomorrow; it picks the query filter, the swipe direction and which way
     * changeDay moves a task.
     */
    private int day;
    private ContentResolver resolver;
    /**
     * Set by setItemTouchCallBack, which must run before the ItemTouchHelper is built in
     * onCreateView.
     */
    ItemTouchHelper.SimpleCallback simpleItemTouchCallBack;

    public SwipeViewFragment () {
        madapter = new MyAdapter(list, this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewPagerAdapter.getItem always supplies this as position + 1; the default of 1 only
        // covers a missing key, while a fragment created with no arguments at all would make
        // getArguments() return null here.
        this.day = getArguments().getInt("day", 1);
        resolver  = getActivity().getContentResolver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_swipe_view, container, false);
        FloatingActionButton add = rootView.findViewById(R.id.addbutton);
        setItemTouchCallBack();
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(madapter);

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallBack);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        /**  add button */
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // start messageDisplay activity
                Intent intent = new Intent(getContext(), MessageDisplay.class);
                // Unlike onItemClick, no task id is passed; action 0 and the target day go
                // instead.
                intent.putExtra("action", 0);
                intent.putExtra("day", day); // new task for day: today or tomorrow
                startActivity(intent);
            }
        });
        // load tasks
        fillList();
        return rootView;
    }

    private void setItemTouchCallBack () {
        // Today's list only swipes right and tomorrow's only left, so each page's swipe sends its
        // task toward the other page; drag flags are 0, so onMove is never used to reorder rows.
        if (day == 1) {
            simpleItemTouchCallBack = new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.RIGHT) {

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                                     int direction) {
                    // change DB entry from today to tomorrow
                    changeDay(viewHolder.getAdapterPosition());
                    // Runs after changeDay has written the new day, so the widget reloads with the
                    // moved task.
                    updateWidget();
                }
            };
        }
        else {
            simpleItemTouchCallBack = new ItemTouchHelper.SimpleCallback(0,
                    ItemTouchHelper.LEFT) {

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    return false;
                }

                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder,
                                     int direction) {
                    // change DB entry from tomorrow to today
                    changeDay(viewHolder.getAdapterPosition());
                    updateWidget();
                }
            };

        }
    }

    public void updateWidget () {
        Intent update_widget = new Intent(getActivity().getApplicationContext(), AppWidgetProvider.class);
        // Explicit intent to the app's own widget provider with a custom action; the ids of every
        // placed instance of that provider are attached so all of them refresh.
        update_widget.setAction("com.privoria.booost.action.REFRESH");
        int[] ids = AppWidgetManager.getInstance(getActivity().getApplication()).getAppWidgetIds(
                new ComponentName(getActivity().getApplication(), AppWidgetProvider.class));
        //use broadcast to refresh widget
        update_widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
        getActivity().sendBroadcast(update_widget);
    }

    private void changeDay(int task_index) {
        if (day == 1) {
            int id = list.get(task_index).getid();
            int priority = list.get(task_index).getpriority();
            // The alarm time is looked up for the same task under day 2 and set again only when
            // the task has a notification time above 0; the title comes from the activity, not
            // from the list.
            long time = ((MainActivity)getActivity()).getAlarmTime(id, 2);
            if (list.get(task_index).gettime() > 0) {
                 String title = ((MainActivity)getActivity()).getAlarmTitle(id);
                ((MainActivity)getActivity()).setAlarm(time, 2, id, title);
            }
            // update at Database
            ContentValues cv = new ContentValues();
            cv.put("day", 2);
            // Moving to tomorrow counts one more postponement: priority 3 becomes 4, while the 999
            // value is reset to 1.
            if (priority == 999)
                cv.put("priority", 1);
            else
                cv.put("priority", priority + 1);
            // The task's id is appended to the tasks URI, so the update touches only that one row.
            Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
            resolver.update(uri, cv,null, null);
        }
        else {
            int id = list.get(task_index).getid();
            int priority = list.get(task_index).getpriority();
            long time = ((MainActivity)getActivity()).getAlarmTime(id, 1);
            String title = ((MainActivity)getActivity()).getAlarmTitle(id);
            if (list.get(task_index).gettime() > 0) {
                // A day-1 alarm is only set again if it still lies ahead; otherwise the stored
                // time of day is shown in a toast.
                if (time > System.currentTimeMillis()) {
                    ((MainActivity) getActivity()).setAlarm(time, 1, id, title);
                }
                else {
                    int timeinmilis =  list.get(task_index).gettime();
                    // notificationtime holds milliseconds since midnight: 30,600,000 gives 8 hours
                    // and a remainder of 1,800,000, which is 30 minutes, shown as 08:30.
                    int hours = timeinmilis / (60 * 60 * 1000);
                    int mins = timeinmilis % (60 * 60 * 1000) / (60 * 1000);
                    String message = "Task: " + title + "\n" +  "Alarm already passed at:" + String.format(" %02d:%02d ",hours, mins);
                    Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
                    toast.show();
                }
            }

            // update at Database
            ContentValues cv = new ContentValues();
            cv.put("day", 1);
            // Moving back to today lowers the count by one but never below 0, so 4 becomes 3 and 0
            // stays 0; 999 is kept as it is.
            if (priority == 999) {
                cv.put("priority", 999);
            }
            else if (priority == 0){
                    cv.put("priority", priority);
            }
            else {
               cv.put("priority", priority - 1);
            }
            Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
            resolver.update(uri, cv,null, null);
        }

        // reload tasks from Database
        fillList();
        // update list in listview
        madapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds list from the rows whose day column equals this fragment's day, with undone tasks
     * (done 0) first and, within each group, higher priority first. The cursor is closed in
     * finally even if reading a row throws; a null cursor or no rows just leaves the list empty.
     * It ends by toggling the empty-list text, which needs rootView, so callers must run after
     * onCreateView.
     */
    private void fillList() {
        list.clear();
        // query
        String[] projection = new String[] {
                "_id",
                "title",
                "description",
                "done",
                "day",
                "priority",
                "notificationtime"
        };
        String selection = "day = ?";
        String[] args = new String[]{Integer.toString(day)};
        String sort_order = "done ASC, priority DESC";
        Cursor cursor = getActivity().getContentResolver().query(contract.PATH_TASKS_URI, projection, selection, args, sort_order);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // create a Task for each row and add it to the list
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String task = cursor.getString(cursor.getColumnIndex("title"));
                    String description = cursor.getString(cursor.getColumnIndex("description"));
                    int done = cursor.getInt(cursor.getColumnIndex("done"));
                    // This local day shadows the field only inside the loop; the query already
                    // limits rows to the field's day.
                    int day = cursor.getInt(cursor.getColumnIndex("day"));
                    int priority = cursor.getInt(cursor.getColumnIndex("priority"));
                    int time = cursor.getInt(cursor.getColumnIndex("notificationtime"));
                    //creat new task
                    Task dbtask = new Task(id, task, description, done, day, priority, time);
                    list.add(dbtask);
                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // INVISIBLE rather than GONE keeps the text's layout space while tasks are listed.
        if (list.size() == 0) {
            rootView.findViewById(R.id.emptyRecyclerViewText).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.emptyRecyclerViewText).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onItemClick(int position) {
        //Item clicked at "position" -> send info to editable message view start msg activity
        Intent intent = new Intent(getContext().getApplicationContext(), MessageDisplay.class);
        // Passes the task's id rather than the position, since positions change whenever the list
        // is reloaded and re-sorted.
        intent.putExtra("id", list.get(position).getid());
        intent.putExtra("day", day);
        startActivity(intent);
    }

    @Override
    public boolean onCheckBoxClick(int position, int done) {
        // All values are read before fillList, because the refill re-sorts by done and the same
        // position may then hold another task.
        int id = list.get(position).getid();
        String task = list.get(position).gettask();
        int time = list.get(position).gettime();
        int day = list.get(position).getday();
        int priority = list.get(position).getpriority();
        //update db
        ContentValues cv = new ContentValues();
        // done is stored as given; the branch below treats 0 as unchecked and any other value as
        // checked.
        cv.put("done", done);
        Uri uri = ContentUris.withAppendedId(contract.PATH_TASKS_URI, id);
        resolver.update(uri, cv, null, null);
        // reupdate list
        fillList();
        madapter.notifyDataSetChanged();
        //refresh widget
        Intent update_widget = new Intent(getActivity().getApplicationContext(), AppWidgetProvider.class);
        update_widget.setAction("com.privoria.booost.action.REFRESH");
        int[] ids = AppWidgetManager.getInstance(getActivity().getApplication()).getAppWidgetIds(
                new ComponentName(getActivity().getApplication(), AppWidgetProvider.class));
        update_widget.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, ids);
        getActivity().sendBroadcast(update_widget);

        // cancle alarm if task is done, set alarm if task is undone
        if (done == 0) {
            //reset alarm if task is reset and time is not negative
            if (time >= 0) {
                // The day here comes from the task row, so the alarm is looked up under the day it
                // was stored with; it is set again only if that time is still in the future.
                Long alarm = ((MainActivity)getActivity()).getAlarmTime(id, day);
                String title = ((MainActivity) getActivity()).getAlarmTitle(id);
                if (alarm > System.currentTimeMillis())
                    ((MainActivity)getActivity()).setAlarm(alarm, day, id, title);
            }
            // return true, if user procrastioned, false if task is from today
            return priority > 0;
        }
        else {
            ((MainActivity)getActivity()).deleteAlarm(id, task);
            // A checked task has its alarm removed and always reports false to the adapter.
            return false;
        }
    }

    @Override
    public void onTimeIconClick(int position) {
        // toast when user clicks on time icon
        String message;
        // Time of day in ms since midnight, compared below with now truncated to whole minutes.
        int timeinmilis = list.get(position).gettime();
        int hours = timeinmilis / (60 * 60 * 1000);
        int mins = timeinmilis % (60 * 60 * 1000) / (60 * 1000);
        Calendar cal = Calendar.getInstance();
        int now = (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (cal.get(Calendar.MINUTE) * 60 * 1000);
        // if tasks day = today but time is in the future
        if (timeinmilis >= now && day == 1) {
            // At 10:00 now is 36,000,000; a task at 11:45 (42,300,000) leaves 6,300,000 ms, which
            // gives 1 hour and 45 minutes.
            int timeLeft = timeinmilis - now;
            int hoursLeft = timeLeft / (60 * 60 *1000);
            timeLeft = timeLeft % (60 * 60 * 1000);
            int minutesLeft = timeLeft / (60 * 1000);
           message = String.format("Alarm set at: %02d:%02d in %02d hours and %02d minutes. ", hours, mins, hoursLeft, minutesLeft);
        }
        // if tasks day = today and time is in the past
        else if(timeinmilis < now && day == 1){
            message = String.format("Alarm already sent at: %02d:%02d. \n Update for new alarm ", hours, mins);
        }
        // if tasks day = tomorrow
        else {
            // Time until that clock time tomorrow is 86,400,000 minus now plus the task time; at
            // 22:00 a 07:00 task is 9 hours away.
            int timeLeft = (24 * 60 * 60 * 1000) - now + timeinmilis;
            int hoursLeft = timeLeft / (60 * 60 *1000);
            timeLeft = timeLeft % (60 * 60 * 1000);
            int minutesLeft = timeLeft / (60 * 1000);

            message = String.format("Alarm set at: %02d:%02d tomorrow ", hours, mins, hoursLeft, minutesLeft);
        }
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onProcrastinationCounterClick(int position) {
        // The priority column is presented as the number of days the task has been pushed back.
        String message = "Procrastinated for " + list.get(position).getpriority() + " days! Booo";
        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload on every return, since MessageDisplay or a swipe on the other page may have
        // changed rows.
        fillList();
        madapter.notifyDataSetChanged();

        // check bundle from activity
        Bundle bundle = getActivity().getIntent().getExtras();
        System.out.println("onresume is called");
        // Extras from the activity's launching intent are handled only by the today page; both may
        // be present, opening the notification's task and then the task at the given position.
        if (bundle != null && day == 1) {
            int pos = bundle.getInt("open_position", -1);
            int notification_id = bundle.getInt("openFromNotification", -1);
            // handled once: coming back from the editor must not open it again
            getActivity().getIntent().removeExtra("open_position");
            getActivity().getIntent().removeExtra("openFromNotification");
            // if open from notification
            if (notification_id >=  0 ) {
                // start messageDisplay activity
                Intent intent = new Intent(getContext(), MessageDisplay.class);
                intent.putExtra("day", 1);
                intent.putExtra("id", notification_id);
                getActivity().startActivity(intent);
            }

            // if opened with a list position that is still in the list
            if (pos >= 0 && pos < list.size()) {
                // The position is resolved against the freshly reloaded list and range-checked
                // first, so a stale position past the end opens nothing.
                int id = list.get(pos).getid();
                // start messageDisplay activity
                Intent intent = new Intent(getContext(), MessageDisplay.class);
                intent.putExtra("day", 1);
                intent.putExtra("id", id);
                getActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The pager can call this before onCreateView or after the fragment is detached, hence
            // the checks, since fillList needs both the activity and rootView.
            if (getActivity()!= null && rootView != null) {
                fillList();
                madapter.notifyDataSetChanged();
            }
        }
    }
}
