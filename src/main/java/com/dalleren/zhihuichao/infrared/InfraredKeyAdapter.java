/*
 * Feeds a list of key labels to an AdapterView, one TextView per label, and passes taps and long
 * presses to an optional OnItemListener by position. With showAllKeys false, the last and
 * third-from-last labels are made INVISIBLE so they keep their space; with 6 keys, positions 5 and
 * 3 are hidden.
 */
package com.dalleren.zhihuichao.infrared;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;
import com.dalleren.zhihuichao.listener.OnItemListener;
import com.dalleren.zhihuichao.widget.CommonViewHolder;

import java.util.List;

public class InfraredKeyAdapter extends BaseAdapter
{
    private List<String> keys;
    private OnItemListener listener;
    /**
     * Fixed at construction. True skips the visibility rule entirely.
     */
    private boolean showAllKeys;

    public InfraredKeyAdapter(List<String> keys, boolean showAllKeys)
    {
        this.keys = keys;
        this.showAllKeys = showAllKeys;
    }

    @Override
    public int getCount()
    {
        // keys must be non-null; its size sets the row count and drives the hiding rule.
        return keys.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Every position returns null here and 0 from getItemId, so the position given to the
        // listener is the only link back to keys.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            convertView = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.infrared_key_item_textview, parent, false);
        }

        TextView nameTV = (TextView) CommonViewHolder.get(convertView, R.id.key_name_tv);
        // The label is set on every bind, so a reused view always shows its current key.
        nameTV.setText(keys.get(position));

        // When showAllKeys is true, visibility is never set, so a reused view keeps whatever it had
        // before.
        if(!showAllKeys)
        {
            //隐藏倒数第一和倒数第三个选项
            nameTV.setVisibility(position != keys.size() - 1 && position != keys.size() - 3 ? View.VISIBLE : View.INVISIBLE);
        }

        //点击事件
        nameTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(listener != null)
                {
                    // The listener field is read at tap time, so one set after the rows were bound
                    // still receives events.
                    listener.onItemClick(position);
                }
            }
        });

        //长按事件
        nameTV.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if(listener != null)
                {
                    listener.onLongClick(position);
                }
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

        return convertView;
    }

    //事件监听器
    public void setListener(OnItemListener listener)
    {
        // Passing null turns off both callbacks.
        this.listener = listener;
    }
}
