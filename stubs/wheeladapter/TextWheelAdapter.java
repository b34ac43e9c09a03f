/*
 * Stand-in for the text adapter of the com.isb_vietnam.lib wheel picker (a library no registry
 * serves), imported as wheeladapter.TextWheelAdapter. It gives CustomWheelView one row view per
 * item: itemResourceId is the row layout and itemTextResourceId the TextView in it that shows
 * getItemText(index) (0 means the row layout itself is that TextView).
 */
package wheeladapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class TextWheelAdapter {
    protected final Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected TextWheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract CharSequence getItemText(int index);

    /** The row for index, reusing convertView (a row this adapter made before) when given. */
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
        }
        TextView text = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
        text.setText(getItemText(index));
        return view;
    }
}
