/*
 * Supplies the two pages of the day pager, each a new SwipeViewFragment whose day argument is
 * position + 1, so page 0 is today and page 1 is tomorrow, and titles each page with its matching
 * date.
 */
package com.privoria.booost;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        SwipeViewFragment swipeViewFragment = new SwipeViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("day", position+1);
        swipeViewFragment.setArguments(bundle);
        return swipeViewFragment;
    }


    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so a notifyDataSetChanged on this adapter
        // rebuilds both fragments and their lists.
        return POSITION_NONE;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "today, " + getDateTime(position) : "tomorrow, " + getDateTime(position);
    }

    private String getDateTime(int index) {
        Calendar calendar = Calendar.getInstance();
        if(index == 0) {
            // Two-digit day of month and the short month name in the default locale; tomorrow is
            // found by adding one day, so month and year ends roll over correctly.
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("dd MMM");
            return simpleTimeFormat.format(calendar.getTime());
        } else {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("dd MMM");
            return simpleTimeFormat.format(calendar.getTime());
        }
    }

    @Override
    public int getCount() {
        return 2;
    }


}
