/*
 * Backs a grid of ChannelItem entries that the user can reorder by dragging. moveItem rewrites the
 * shared list in place and remembers the drop slot. getView builds each cell and draws that
 * remembered slot blank once, and setDragging decides when that blank may be shown.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonor.muslim.R;
import com.dranonor.muslim.model.ChannelItem;
import com.dranonor.muslim.util.AppUtils;
import com.dranonor.muslim.util.Logger;

import java.util.List;

public final class GridDragAdapter extends BaseAdapter
{
  private Context context;
  private int hoverPosition;
  private boolean dragging = false;
  private boolean hideDragged = false;

  boolean enabled = true;
  public int dragIndex = -1;

  public List<ChannelItem> items;

  public final Object getItem(int position)
  {
    return getItemAt(position);
  }

  public GridDragAdapter(Context context, List<ChannelItem> items)
  {
    this.context = context;
    this.items = items;
  }

  public final int getCount() {
    return this.items == null ? 0 : this.items.size();
  }

  /**
   * Returns null for a null or empty list; otherwise the position goes straight to List.get.
   */
  private ChannelItem getItemAt(int position)
  {
    ChannelItem item;
    if ((this.items == null) || (this.items.size() == 0))
      item = null;
    else
      item = this.items.get(position);
    return item;
  }

  public final long getItemId(int position)
  {
    return position;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    LayoutInflater inflater = LayoutInflater.from(this.context);
    // A fresh cell is inflated on every call; convertView is not reused.
    View itemView = inflater.inflate(R.layout.grid_channel_item, null);
    ChannelItem item = getItemAt(position);
    if (item == null) {
      return null;
    }

    Logger.log("DragAdapter", item.name);

    ImageView iconView = (ImageView)itemView.findViewById(R.id.item_icon);
    iconView.setImageResource(item.resId);

    TextView nameView = (TextView)itemView.findViewById(R.id.item_text);

    nameView.setText(item.name);
    nameView.setVisibility(View.VISIBLE);
    itemView.setTag(Integer.valueOf(position));
    // After a move, the cell at the drop slot is drawn empty once, and only while no drag is in
    // progress; clearing hideDragged means the next rebuild shows it normally.
    if ((this.hideDragged) && (position == this.hoverPosition) && (!(this.dragging))) {
      nameView.setText("");
      iconView.setVisibility(View.INVISIBLE);
      itemView.setSelected(true);
      itemView.setEnabled(true);
      this.hideDragged = false;
    }

    // Position 8 is collapsed with GONE while AppUtils.isVerificationCodeValid() returns true.
    if ((8 == position) && (AppUtils.isVerificationCodeValid())) {
      itemView.setVisibility(View.GONE);
    }
    else {
      itemView.setVisibility(View.VISIBLE);
    }
    return itemView;
  }

  public final void moveItem(int start, int hover) {
    this.hoverPosition = hover;
    ChannelItem item = getItemAt(start);
    // Inserting before removing keeps the indices valid. Example: [A,B,C,D] with start 1 and hover
    // 3: adding at 4 gives [A,B,C,D,B], and removing index 1 gives [A,C,D,B]. Backwards, with
    // start 3 and hover 1: adding at 1 gives [A,D,B,C,D], and removing index 4 gives [A,D,B,C].
    if (start < hover) {
      this.items.add(hover + 1, item);
      this.items.remove(start);
    }
    else {
      this.items.add(hover, item);
      this.items.remove(start + 1);
    }
    this.hideDragged = true;
    notifyDataSetChanged();
  }

  public final void setDragging(boolean dragging) {
    this.dragging = dragging;
  }
}
