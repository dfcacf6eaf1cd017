/*
 * Binds the SimplifiedTask list of the daily alarm screen to cards built from the shared item
 * layout. onCreateViewHolder inflates that layout and hides its checkbox and timer icon,
 * myAlarmViewHolder looks up the remaining views once per card, and onBindViewHolder copies the
 * title and description before passing the priority to showPriority. showPriority is static, so
 * other lists can style a card the same way from a priority value alone.
 */
package com.privoria.booost.Alarm;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.R;

import java.util.ArrayList;

/**
 * A recyclerview adapter that displays only the actual most important aspects of every item.
 */

public class AlarmRecyclerViewAdapter extends RecyclerView.Adapter<AlarmRecyclerViewAdapter.myAlarmViewHolder>
{

    /**
     * The same list object that Alarm fills; the adapter never copies or changes it, so
     * getItemCount follows its size.
     */
    private ArrayList<Alarm.SimplifiedTask> mDataSet;

    AlarmRecyclerViewAdapter(ArrayList<Alarm.SimplifiedTask> dataSet)
    {
        mDataSet = dataSet;
    }

    /**
     * View Holder that gets/finds the actual views
     */
    public class myAlarmViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView description;
        public CardView alarmCardView;
        public TextView procrastinationCounter;
        public ImageView procrastinationTriangle;
        public ImageView goldenStar;

        /**
         * Each view is looked up once, so rebinding a recycled card does not search the layout
         * again.
         */
        public myAlarmViewHolder(View itemView)
        {
            super(itemView);
            title = itemView.findViewById(R.id.itemtext);
            description = itemView.findViewById(R.id.itemdescription);
            alarmCardView = itemView.findViewById(R.id.cardView);
            procrastinationCounter = itemView.findViewById(R.id.procrastination_counter);
            procrastinationTriangle = itemView.findViewById(R.id.procrastination_triangle);
            goldenStar = itemView.findViewById(R.id.priority_star);
        }
    }

    @Override
    public myAlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        //create new view
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.itemview, parent, false);
        // The alarm list is read-only, so the checkbox and timer icon of the shared layout are
        // hidden; INVISIBLE keeps their space, so the card keeps the same shape as in the task
        // lists.
        view.findViewById(R.id.checkbox).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.timericon).setVisibility(View.INVISIBLE);

        return new myAlarmViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myAlarmViewHolder holder, int position)
    {
        String title = mDataSet.get(position).getTitle();
        String description = mDataSet.get(position).getDescription();

        holder.title.setText(title);
        holder.description.setText(description);

        // The priority alone decides every marker on the card, so the card and all three marker
        // views are passed together.
        int importance = mDataSet.get(position).getPriority();

        showPriority(importance, holder.alarmCardView, holder.goldenStar, holder.procrastinationTriangle,
                holder.procrastinationCounter);
    }

    /**
     * Colours a task card and sets its star, triangle and counter; the task lists use it too.
     */
    public static void showPriority(int importance, CardView alarmCardView, ImageView goldenStar,
                                    ImageView procrastinationTriangle, TextView procrastinationCounter)
    {
        // Three cases: exactly 999 shows the star and the triangle with no counter; any other
        // positive value shows the triangle and the number itself; zero or less hides all three
        // markers and uses the second colour. Every branch sets all four views, which a recycled
        // card needs so that no marker from its previous task remains. For example, 3 gives the
        // first colour, a triangle and the text "3".
        if (importance == 999)
        {
            alarmCardView.setCardBackgroundColor(Color.parseColor("#E76894"));
            goldenStar.setVisibility(View.VISIBLE);
            procrastinationTriangle.setVisibility(View.VISIBLE);
            procrastinationCounter.setVisibility(View.INVISIBLE);

        } else
        {
            if (importance > 0)
            {
                alarmCardView.setCardBackgroundColor(Color.parseColor("#E76894"));
                goldenStar.setVisibility(View.INVISIBLE);
                procrastinationTriangle.setVisibility(View.VISIBLE);
                procrastinationCounter.setVisibility(View.VISIBLE);
                procrastinationCounter.setText(Integer.toString(importance));
            } else
            {
                alarmCardView.setCardBackgroundColor(Color.parseColor("#75CBF8"));
                goldenStar.setVisibility(View.INVISIBLE);
                procrastinationTriangle.setVisibility(View.INVISIBLE);
                procrastinationCounter.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount()
    {
        return mDataSet.size();
    }

}
