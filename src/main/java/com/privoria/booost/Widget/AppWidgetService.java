/*
 * Supplies the widget's list rows. The service gives each widget a factory that loads the titles
 * and priorities of tasks with done 0 and day 1 from the content provider, highest priority first.
 * The rows are cached in a list that getCount and getViewAt index into, and the factory reloads
 * that list on creation and whenever the widget's data is marked as changed. Each row's look
 * depends on its priority, and its click extras carry the row position.
 */
package com.privoria.booost.Widget;

import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.privoria.booost.Database.contract;
import com.privoria.booost.R;

import java.util.ArrayList;

public class AppWidgetService extends RemoteViewsService{


    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetItemFactory(getApplicationContext(),intent);
    }

    class WidgetItemFactory implements RemoteViewsService.RemoteViewsFactory{

        Context c;
        /**
         * Set in onCreate, which must run before getallcontent queries through it.
         */
        ContentResolver resolver;
        /**
         * Holds the result of the last query; the positions passed to getViewAt are indexes into
         * this list.
         */
        ArrayList<Holder> contentlist = new ArrayList<>();
        int AppWidgetId;

        WidgetItemFactory(Context c,Intent intent){
            this.c = c;
            // Falls back to INVALID_APPWIDGET_ID when the intent has no widget id extra.
            AppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate() {
        resolver = c.getContentResolver();
        getallcontent();
        }

        @Override
        public void onDataSetChanged() {
        getallcontent();
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            return contentlist.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rv = new RemoteViews(c.getPackageName(),R.layout.widgetlistviewlayout);
            String text = contentlist.get(position).getText();
            int priority = contentlist.get(position).getPriority();

            // Priority 0 gets a blue background; every other value, negatives included, gets red.
            if (priority == 0) {
                rv.setInt(R.id.widget_listview_item_layout, "setBackgroundResource", R.drawable.round_rectangle_blue);
            } else {
                rv.setInt(R.id.widget_listview_item_layout, "setBackgroundResource", R.drawable.round_rectangle_red);
            }

            rv.setTextViewText(R.id.listviewtext,text);

            // Priority 999 shows the star. Other positive values show the number, e.g. priority 3
            // shows "3". Zero and negative values hide both the star and the counter.
            if (priority == 999) {
                rv.setViewVisibility(R.id.golden_star, View.VISIBLE);
                // The counter stays visible but shows only blanks.
                rv.setViewVisibility(R.id.widget_procrastination_counter, View.VISIBLE);
                rv.setTextViewText(R.id.widget_procrastination_counter, "  ");
            } else if (priority > 0) {
                rv.setViewVisibility(R.id.golden_star, View.INVISIBLE);
                rv.setViewVisibility(R.id.widget_procrastination_counter, View.VISIBLE);
                rv.setTextViewText(R.id.widget_procrastination_counter, Integer.toString(priority));
            } else {
                rv.setViewVisibility(R.id.golden_star, View.INVISIBLE);
                rv.setViewVisibility(R.id.widget_procrastination_counter, View.INVISIBLE);
            }

            Intent fillIntent = new Intent();
            Bundle bun = new Bundle();
            // This extra is merged into the provider's template intent, so a click opens
            // MainActivity with the row's index in the priority-sorted list.
            bun.putInt("open_position", position);
            fillIntent.putExtras(bun);


            rv.setOnClickFillInIntent(R.id.widgetbackground,fillIntent);

            return rv;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the widget host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, and a reload can shift them, which is why hasStableIds
            // reports false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        private void getallcontent(){
           final String TITLE = contract.COLUMN_TITLE;
           final String PRIORITY = contract.COLUMN_PRIORITY;

           // Selects rows where done is 0 and day is 1, reads only title and priority, and sorts
           // by priority in descending order.
           Cursor c = resolver.query(contract.PATH_TASKS_URI,new String[] {TITLE,PRIORITY},contract.COLUMN_DONE + " =? AND " + contract.COLUMN_DAY +" =?" ,new String[] { "0","1" },PRIORITY + " DESC ");
           // The list is cleared before reading, so a null or empty cursor leaves it empty and the
           // widget shows its empty view.
           contentlist.clear();
           try {


                   if (c != null && c.moveToFirst()){
                       do{
                          String title = c.getString(c.getColumnIndex(TITLE));
                          int priority = c.getInt(c.getColumnIndex(PRIORITY));
                          Holder holder = new Holder(title,priority);
                          contentlist.add(holder);
                           System.out.println(title);
                       }while (c.moveToNext());
               }
           }
           finally {
                // Closing in finally releases the cursor even if reading a column throws.
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Read-only from outside: its values are set only through private setters that the
         * constructor calls.
         */
        public class Holder{

            private String text;
            private int priority;

            Holder(String text,int priority){
            setText(text);
            setPriority(priority);
            }


            public String getText() {
                return text;
            }

            private void setText(String text) {
                this.text = text;
            }

            private void setPriority(int priority){
            this.priority = priority;
            }
            public int getPriority(){
                return priority;
            }
        }
    }
}
