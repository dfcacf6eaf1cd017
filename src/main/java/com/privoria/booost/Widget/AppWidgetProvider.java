/*
 * Builds the home-screen widget. For each widget id it assembles a RemoteViews whose header shows
 * the current date, whose background opens MainActivity, and whose list is filled by
 * AppWidgetService. Each list row merges its own fill-in extras into one shared click template,
 * and a refresh broadcast makes the list reload its data.
 */
package com.privoria.booost.Widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.privoria.booost.MainActivity;
import com.privoria.booost.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AppWidgetProvider extends android.appwidget.AppWidgetProvider {


    private static final String REFRESH_ACTION ="com.privoria.booost.action.REFRESH";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Marking the list data as changed makes the service's factory run onDataSetChanged and
        // query the tasks again; super still handles the standard widget broadcasts.
        if (REFRESH_ACTION.equals(intent.getAction())) {
            //refresh listview
            int[] appWidgetIDs = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_ID);
          for(int appWidgetId: appWidgetIDs) {
              AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetIDs,R.id.widgetlistview);
          }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIDs) {

        final int N = appWidgetIDs.length;
        // Iterate through each widget and set up the content
        for (int i = 0; i < N; i++) {
            Intent mainactivityintent = new Intent(context, MainActivity.class);
            // Because it uses request code 0 and no flags, every widget shares one PendingIntent
            // for opening the app.
            PendingIntent pendingMainActivityIntent = PendingIntent.getActivity(context, 0, mainactivityintent, 0);

            Intent adapterintent = new Intent(context,AppWidgetService.class);
            int appWidgetId = appWidgetIDs[i];
            adapterintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // When intents are compared, the extras are ignored, so we need to embed the extras
            // into the data so that the extras will not be ignored.
            adapterintent.setData(Uri.parse(adapterintent.toUri(Intent.URI_INTENT_SCHEME)));




            Intent templateintent = new Intent(context,MainActivity.class);
            templateintent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            templateintent.setData(Uri.parse(mainactivityintent.toUri(Intent.URI_INTENT_SCHEME)));

            // Using the widget id as the request code, together with FLAG_UPDATE_CURRENT, keeps
            // one template per widget and refreshes its extras on each update.
            PendingIntent pendingToDoMainActivityIntent = PendingIntent.getActivity(context,
                    appWidgetId,
                    templateintent,
                    PendingIntent.FLAG_UPDATE_CURRENT);


            final RemoteViews rvviews = new RemoteViews(context.getPackageName(), R.layout.widgetlayout);

            rvviews.setOnClickPendingIntent(R.id.widgetRelativeLayout,pendingMainActivityIntent);
            rvviews.setRemoteAdapter(R.id.widgetlistview,adapterintent);

            // Shows emptylistviewtext in place of the list whenever the factory reports zero rows.
            rvviews.setEmptyView(R.id.widgetlistview,R.id.emptylistviewtext);
            rvviews.setTextViewText(R.id.widgetHeader,"Booost, " + getDateTime());
            // A row click merges that row's fill-in intent, which carries open_position, into this
            // template.
            rvviews.setPendingIntentTemplate(R.id.widgetlistview,pendingToDoMainActivityIntent);


            appWidgetManager.updateAppWidget(appWidgetId, rvviews);

        }
    }
        /**
         * Formats today's date as a two-digit day and an abbreviated month name in the default
         * locale, for use in the header.
         */
        private String getDateTime(){
            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat dateformat = new SimpleDateFormat("dd MMM");

            return dateformat.format(calendar.getTime());
        }
    }
