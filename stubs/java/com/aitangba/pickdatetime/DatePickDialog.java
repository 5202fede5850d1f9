/*
 * Stand-in for the PickDateTime library's DatePickDialog (com.aitangba.pickdatetime), which is not
 * on Maven Central: a dialog picking a date and/or time with the platform pickers. Types are bit
 * flags: 1 year, 2 month, 4 day (a date picker), 8 hour, 16 minute (a time picker). The pick is
 * kept between the start and end dates, and OK hands it to the OnSureListener.
 */
package com.aitangba.pickdatetime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class DatePickDialog {

    public static class Builder {
        private int types;
        private Date current = new Date();
        private Date start;
        private Date end;
        private OnSureListener listener;

        public Builder setTypes(int... types) {
            this.types = 0;
            for (int t : types) {
                this.types |= t;
            }
            return this;
        }

        public Builder setCurrentDate(Date date) {
            current = date;
            return this;
        }

        public Builder setStartDate(Date date) {
            start = date;
            return this;
        }

        public Builder setEndDate(Date date) {
            end = date;
            return this;
        }

        public Builder setOnSureListener(OnSureListener listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog show(Context context) {
            final Calendar c = Calendar.getInstance();
            c.setTime(current);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            final DatePicker datePicker = (types & 7) != 0 ? new DatePicker(context) : null;
            final TimePicker timePicker = (types & 24) != 0 ? new TimePicker(context) : null;
            if (datePicker != null) {
                datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
                if (start != null) {
                    datePicker.setMinDate(start.getTime());
                }
                if (end != null) {
                    datePicker.setMaxDate(end.getTime());
                }
                layout.addView(datePicker);
            }
            if (timePicker != null) {
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
                timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
                layout.addView(timePicker);
            }
            return new AlertDialog.Builder(context).setView(layout).setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (datePicker != null) {
                                c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            }
                            if (timePicker != null) {
                                c.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                                c.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                            }
                            long t = c.getTimeInMillis();
                            if (start != null && t < start.getTime()) {
                                t = start.getTime();
                            }
                            if (end != null && t > end.getTime()) {
                                t = end.getTime();
                            }
                            if (listener != null) {
                                listener.onSure(new Date(t));
                            }
                        }
                    }).show();
        }
    }
}
