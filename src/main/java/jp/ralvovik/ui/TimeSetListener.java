/*
 * Handles the picked time by storing it in the selector with zero seconds. When the selector's
 * holder already has a date, the listener combines that date with the new time, stores the result
 * and notifies the holder's date-time listener. It then asks for a new layout, because the
 * selector's text is rebuilt during measuring.
 */
package jp.ralvovik.ui;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import app.trading.DateUtil;
import app.trading.ExpireTime;

public final class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
    public final TimeSelectorView owner;

    public TimeSetListener(TimeSelectorView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        owner.time = new ExpireTime(hourOfDay, minute, 0);

        if(owner.timeHolder != null)
        {
            // Without a chosen date, only the time is stored and no listener is called.
            if (owner.timeHolder.view.dateView.getDate() != null)
            {
                owner.timeHolder.view.dateTime = DateUtil.combineDateTime(owner.timeHolder.view.dateView.getDate(), owner.time);
                if(owner.timeHolder.view.dateTimeListener != null)
                {
                    owner.timeHolder.view.dateTimeListener.onDateTimeChanged(owner.timeHolder.view.dateTime);
                }
            }
        }

        // This is needed because the displayed string is recomputed in TimeSelectorView.onMeasure.
        owner.requestLayout();
        owner.invalidate();
    }
}
