/*
 * Binds ActionHandle.Entry items to list rows that show each entry's name and its memory size in
 * whole megabytes.
 */
package rpd.rapidcleaner.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import rpd.rapidcleaner.app.ActionHandle;

public class MemoryItemAdapter extends ArrayAdapter<ActionHandle.Entry> {
    public MemoryItemAdapter(Context context, ArrayList<ActionHandle.Entry> data) {
        // Passing 0 as the layout resource is possible because getView inflates list_item itself
        // and never uses ArrayAdapter's default view.
        super(context, 0, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listItem = convertView;
        // Reuses a recycled row when the list offers one and inflates a new row only when none is
        // available.
        if (listItem == null) {
            listItem = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }
        ActionHandle.Entry currentItem = getItem(position);
        TextView nameTextView = listItem.findViewById(R.id.tv_processName);
        TextView sizeTextView = listItem.findViewById(R.id.tv_size);
        nameTextView.setText(currentItem.getName());
        // Divides by 10^6, so these are decimal megabytes, and the remainder is discarded:
        // 2,500,000 becomes 2 MB and anything below 1,000,000 shows 0 MB.
        long memorySizeInMB = currentItem.getMemorySize() / 1000000L;
        sizeTextView.setText((int) memorySizeInMB + " MB");

        return listItem;
    }

}
