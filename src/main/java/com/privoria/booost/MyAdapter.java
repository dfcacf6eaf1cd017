/*
 * Shows the tasks of a shared list as RecyclerView cards and hands each tap back to the page. Each
 * holder looks up its views once and sends clicks on the card, checkbox, timer icon and counter to
 * the OnTaskClickListener, with the holder's position at the moment of the tap. onBindViewHolder
 * fills a card from the Task at that position and leaves the card's priority look to
 * AlarmRecyclerViewAdapter.showPriority.
 */
package com.privoria.booost;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.privoria.booost.Alarm.AlarmRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Binds the tasks of one day to R.layout.itemview cards and hands the taps on to the page.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.TaskViewHolder> {

    /**
     * What a page does when a row, its checkbox, its time icon or its counter is tapped.
     */
    public interface OnTaskClickListener {
        void onItemClick(int position);

        /**
         * done is the checkbox state after the tap, 1 for checked and 0 for unchecked; the adapter
         * ignores the returned boolean.
         */
        boolean onCheckBoxClick(int position, int done);

        void onTimeIconClick(int position);

        void onProcrastinationCounterClick(int position);
    }

    private ArrayList<Task> mDataSet;
    private OnTaskClickListener listener;

    /**
     * The list is held by reference; the page refills it and notifies the adapter.
     */
    MyAdapter(ArrayList<Task> dataSet, OnTaskClickListener listener) {
        mDataSet = dataSet;
        this.listener = listener;
    }

    public class TaskViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public CheckBox checkBox;
        public TextView title;
        public TextView description;
        public ImageView timerIcon;
        public ImageView procrastinationTriangle;
        public TextView procrastinationCounter;
        public ImageView goldenStar;

        public TaskViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.cardView);
            checkBox = itemView.findViewById(R.id.checkbox);
            title = itemView.findViewById(R.id.itemtext);
            description = itemView.findViewById(R.id.itemdescription);
            timerIcon = itemView.findViewById(R.id.timericon);
            procrastinationTriangle = itemView.findViewById(R.id.procrastination_triangle);
            procrastinationCounter = itemView.findViewById(R.id.procrastination_counter);
            goldenStar = itemView.findViewById(R.id.priority_star);

            // The position is read when the tap happens, not when the row was bound, so a row that
            // has moved since reports its current index; during a pending layout change
            // RecyclerView can report NO_POSITION (-1) instead.
            itemView.setOnClickListener(v -> listener.onItemClick(getAdapterPosition()));
            // By the time the click listener runs, the click has already toggled the box, so
            // isChecked() is the new state.
            checkBox.setOnClickListener(v -> listener.onCheckBoxClick(getAdapterPosition(), checkBox.isChecked() ? 1 : 0));
            timerIcon.setOnClickListener(v -> listener.onTimeIconClick(getAdapterPosition()));
            procrastinationCounter.setOnClickListener(v -> listener.onProcrastinationCounterClick(getAdapterPosition()));
        }
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itemview, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        Task task = mDataSet.get(position);
        holder.title.setText(task.gettask());
        holder.description.setText(task.getdescription());
        holder.checkBox.setChecked(task.getdone() == 1);
        // A time of 0 (midnight) still counts as set; INVISIBLE rather than GONE keeps the icon's
        // space, so titles line up across rows.
        holder.timerIcon.setVisibility(task.gettime() >= 0 ? View.VISIBLE : View.INVISIBLE);
        // One call sets the card's priority look from the priority value, using the holder's star,
        // triangle and counter views.
        AlarmRecyclerViewAdapter.showPriority(task.getpriority(), holder.cardView, holder.goldenStar,
                holder.procrastinationTriangle, holder.procrastinationCounter);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }
}
