/*
 * Drives one clock-in card, either on-duty or off-duty, and keeps its result for the current day
 * in preferences through SPUtils. restoreState sets the card's texts and colours for its type,
 * then reloads today's saved result or clears a stale one. setResult shortens the state text,
 * shows it and saves it. Saved results are DutyHolder objects written by toString as five
 * '|'-separated fields and read back by the String constructor. Both restoreState and setResult
 * keep the last result in mHolder, which isDuplicate checks.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPUtils;

import java.text.SimpleDateFormat;

public class DutyItemView extends LinearLayout {
    public static final int STATE_OK = 0;
    public static final int STATE_AB_ON = 1;
    public static final int STATE_AB_OFF = 2;
    public static final int STATE_AB_ALL = 3;
    private static final String time_format = "HH:mm";
    /**
     * Passing this as the time to refresh leaves the time text unchanged and the "absent" hint
     * visible.
     */
    private static final long TIME_INVALID = -1l;

    TextView tv_state;
    TextView tv_type;
    TextView tv_time;
    TextView tv_absent;
    private Button btn;
    private DutyHolder mHolder;

    public DutyItemView(Context context) {
        this(context, null);
    }

    public DutyItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The card's children come from this layout; the lookups in onFinishInflate and all later
        // calls depend on them being present.
        LayoutInflater.from(context).inflate(R.layout.duty_item_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_state = findViewById(R.id.tv_state);
        tv_type = findViewById(R.id.tv_type);
        tv_time = findViewById(R.id.tv_time);
        tv_absent = findViewById(R.id.tv_absent);
        btn = findViewById(R.id.btn);
    }

    public void restoreState(boolean isOnDuty) {
        if (isOnDuty) {
            setBackgroundResource(R.drawable.duty_item_bg_on);
            tv_type.setText(R.string.duty_tv_on);
            tv_absent.setText(R.string.duty_absent_on);
            btn.setText(R.string.duty_type_on);
            btn.setTextColor(0xff65acff);
        } else {
            setBackgroundResource(R.drawable.duty_item_bg_off);
            tv_type.setText(R.string.duty_tv_off);
            tv_absent.setText(R.string.duty_absent_off);
            btn.setText(R.string.duty_type_off);
            btn.setTextColor(0xff02bfb9);
        }
        String pref = SPUtils.getDutyPref(getContext(), isOnDuty);
        if (pref.isEmpty()) {
            LogUtils.d("duty pref empty");
        } else {
            DutyHolder holder = new DutyHolder(pref);
            // A saved result from an earlier day is erased by writing an empty string, so the next
            // restore takes the empty branch.
            if (holder.isToday()) {
                refresh(holder.success, holder.onDuty, holder.time, holder.state);
            } else {
                SPUtils.setDutyPref(getContext(), holder.onDuty, "");
                holder = null;
                LogUtils.d("duty pref not today");
            }
            mHolder = holder;
        }
    }

    public boolean isDuplicate() {
        // True only once an on-duty result exists for today and the current time is past its
        // recorded time.
        return mHolder != null && mHolder.onDuty && System.currentTimeMillis() > mHolder.time;
    }

    public void setItemDisable() {
        setBackgroundResource(R.drawable.duty_item_bg_disable);
        btn.setTextColor(0xffcdcdcd);
        btn.setEnabled(false);
    }

    private void refresh(boolean success, boolean onDuty, long time, String state) {
        if (time != TIME_INVALID) {
            tv_absent.setVisibility(INVISIBLE);
            tv_time.setText(new SimpleDateFormat(time_format).format(time));
        }
        // A failed result shows its state text; a successful one hides the state view entirely.
        if (!success) {
            tv_state.setVisibility(VISIBLE);
            tv_state.setText(state);
        } else {
            tv_state.setVisibility(GONE);
        }
    }

    public void setResult(boolean success, boolean onDuty, long time, String state) {
        if (success) {
            state = getResources().getString(onDuty ? R.string.duty_on_normal : R.string.duty_off_normal);
        } else {
            String late = getResources().getString(R.string.duty_item_abnormal_late);
            String early = getResources().getString(R.string.duty_item_abnormal_early);
            // A failure message containing the late or early label is reduced to just that label;
            // any other message is kept whole.
            if (state.contains(late)) {
                state = late;
            } else if (state.contains(early)) {
                state = early;
            }
        }
        refresh(success, onDuty, time, state);

        // The new holder is stamped with today's day number, so restoreState will reload it only
        // on the same day.
        DutyHolder holder = new DutyHolder(success, onDuty, time, state);
        SPUtils.setDutyPref(getContext(), holder.onDuty, holder.toString());

        mHolder = holder;
    }

    private static class DutyHolder {
        final boolean success;
        final boolean onDuty;
        final long time;
        final String state;
        final int date;

        public DutyHolder(boolean success, boolean onDuty, long time, String state) {
            this.date = getDutyDateToday();
            this.success = success;
            this.onDuty = onDuty;
            this.time = time;
            this.state = state;
        }

        public DutyHolder(String pref) {
            // Field order must match toString: date, success, onDuty, time, state.
            String[] prefs = pref.split("\\|");
            date = Integer.valueOf(prefs[0]);
            success = Boolean.valueOf(prefs[1]);
            onDuty = Boolean.valueOf(prefs[2]);
            time = Long.valueOf(prefs[3]);
            state = prefs[4];
        }

        public boolean isToday() {
            return date == getDutyDateToday();
        }

        private int getDutyDateToday() {
            // Counts whole days since the epoch after adding eight hours, so the day number
            // advances eight hours before UTC midnight; for example 17:00 UTC already counts as
            // the next day.
            return (int) ((System.currentTimeMillis() + 8*60*60*1000)/(24*60*60*1000));
        }

        @Override
        public String toString() {
            return date + "|" + success + "|" + onDuty + "|" + time + "|" + state;
        }
    }
}
