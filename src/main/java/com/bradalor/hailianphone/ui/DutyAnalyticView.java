/*
 * Shows one person's attendance summary for a day: the on-duty and off-duty times with addresses,
 * the time between them, and a background and text colours chosen by an abnormality state.
 * DataHolder turns one JSON object into ready-made display strings and that state, using
 * DutyHolder to read each entry of "attendRecords". bindDutyData copies those strings into the
 * child views found in onFinishInflate, so inflation must finish before binding. It also stores
 * the holder as the view tag, which the detail link reads when clicked to open
 * ContactDetailActivity for that person.
 */
package com.bradalor.hailianphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.ContactDetailActivity;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DutyAnalyticView extends RelativeLayout {
    private static final int COLOR_STATE_OK = 0xff7d7d7d;
    private static final int COLOR_STATE_AB = 0xfff8333c;
    private TextView tv_name;
    private TextView tv_duty_on;
    private TextView tv_duty_off;
    private TextView tv_time;
    private ImageView iv_bg;

    public DutyAnalyticView(Context context) {
        this(context, null);
    }
    public DutyAnalyticView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv_name = findViewById(R.id.tv_name);
        tv_duty_on = findViewById(R.id.tv_duty_on);
        tv_duty_off = findViewById(R.id.tv_duty_off);
        tv_time = findViewById(R.id.tv_time);
        TextView tv_detail = findViewById(R.id.tv_detail);
        // Index 2 of the relative compound drawables is the end drawable; tinting it assumes the
        // detail text has one set in the layout.
        Drawable right = tv_detail.getCompoundDrawablesRelative()[2];
        right.setTint(Color.BLACK);
        tv_detail.setOnClickListener(v -> {
            // The tag is read at click time, not captured at inflation, so the click always opens
            // the person bound most recently, which keeps the row correct when it is rebound to
            // another holder.
            DataHolder holder = (DataHolder) getTag();
            Intent intent = new Intent(getContext(), ContactDetailActivity.class);
            intent.putExtra("fromSearch", false);
            intent.putExtra("fromCollect", true);
            intent.putExtra("number", holder.id);
            intent.putExtra("name", holder.name);
            getContext().startActivity(intent);
        });
        iv_bg = findViewById(R.id.iv_bg);
    }

    public void bindDutyData(DataHolder holder) {
        setTag(holder);
        tv_name.setText(holder.nameStr);
        tv_duty_on.setText(holder.getDutyAddr(true));
        tv_duty_off.setText(holder.getDutyAddr(false));
        tv_time.setText(holder.timeStr);

        // The two colours are picked separately so one record can show as abnormal while the other
        // stays normal.
        int color_on, color_off;
        switch (holder.state) {
            case DutyItemView.STATE_OK:
                color_on = color_off = COLOR_STATE_OK;
                break;
            case DutyItemView.STATE_AB_ON:
                color_on = COLOR_STATE_AB;
                color_off = COLOR_STATE_OK;
                break;
            case DutyItemView.STATE_AB_OFF:
                color_on = COLOR_STATE_OK;
                color_off = COLOR_STATE_AB;
                break;
            case DutyItemView.STATE_AB_ALL:
                color_on = color_off = COLOR_STATE_AB;
                break;
            // Any state outside 0..3 shows both records as abnormal; for example an on status of 2
            // plus an off status of 2 gives 4 and lands here.
            default:
                color_on = color_off = COLOR_STATE_AB;
        }
        tv_duty_on.setTextColor(color_on);
        tv_duty_off.setTextColor(color_off);
        // The background drawable's level is set to the same state number, so the drawable can
        // change its look for each state.
        iv_bg.getDrawable().setLevel(holder.state);
    }

    public static class DataHolder {
        public String id;
        public String name;
        public String nameStr;
        public String timeStr;
        public String addrStrOn;
        public String addrStrOff;
        public int state = 0;

        private DutyHolder holder_on, holder_off;

        /**
         * Formats a millisecond epoch time as hours and minutes in the default time zone for the
         * address lines.
         */
        private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public DataHolder(Context context, JSONObject object) {
            id = object.optString("id");
            name = object.optString("name");
            nameStr = String.format("%s (%s)", name, id);
            try {
                JSONArray array = object.getJSONArray("attendRecords");
                // If several records of the same type appear, the last one wins.
                for (int i = 0; i < array.length(); i++) {
                    DutyHolder holder = new DutyHolder(array.getJSONObject(i));
                    if (holder.onDuty)
                        this.holder_on = holder;
                    else
                        this.holder_off = holder;
                }
                // With one record missing, the state is the present record's own status; with
                // none, both are treated as abnormal (STATE_AB_ALL) and a fixed time string
                // replaces the duration.
                if (this.holder_on == null || this.holder_off == null) {
                    DutyHolder aLive = this.holder_on != null ? this.holder_on : this.holder_off;
                    state = aLive != null ? aLive.status : DutyItemView.STATE_AB_ALL;
                    timeStr = context.getString(R.string.duty_time);
                } else {
                    // Adding the two statuses yields the combined state: an on status of 1 and an
                    // off status of 2 give 3, which is STATE_AB_ALL.
                    state = holder_on.status + holder_off.status;
                    // Example: on at 09:00 and off at 18:30 differ by 34,200,000 ms, giving 9
                    // hours and 30 minutes.
                    long time = holder_off.time - holder_on.time;
                    int hours = (int) (time/3600000l);
                    int minutes = (int) (time%3600000/60000);
                    timeStr = context.getString(R.string.duty_format_time, hours, minutes);
                }
                // A missing record still gets the address format string, filled with empty time
                // and address.
                addrStrOn = this.holder_on == null ? context.getString(R.string.duty_format_addr_on, "", "") : context.getString(R.string.duty_format_addr_on, timeFormat.format(holder_on.time), this.holder_on.addr);

                addrStrOff = this.holder_off == null ? context.getString(R.string.duty_format_addr_off, "", "") : context.getString(R.string.duty_format_addr_off, timeFormat.format(holder_off.time), this.holder_off.addr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getDutyAddr(boolean isOnDuty) {
            return isOnDuty ? addrStrOn : addrStrOff;
        }
    }

    private static class DutyHolder {
        boolean onDuty;
        int status;
        long time;
        String addr;

        DutyHolder(JSONObject object) {
            // Only the string "1" marks an on-duty record; any other value, or a missing key,
            // counts as off-duty.
            onDuty = "1".equals(object.optString("recordType"));
            status = object.optInt("recordCheck");
            time = object.optLong("recordTime");
            addr = object.optString("recordAddr");
        }

        @Override
        public String toString() {
            return "DutyHolder{" +
                    "onDuty=" + onDuty +
                    ", status=" + status +
                    ", time=" + time +
                    ", addr='" + addr + '\'' +
                    '}';
        }
    }
}
