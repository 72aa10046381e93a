/*
 * Binds transfer-history rows from a cursor into chat-style bubbles: received rows (is_send "0")
 * show the friend's name and date on the left, sent rows show the user's own name on the right.
 * newView inflates a row once and caches its subviews in a HistoryViewHolder tag; bindView refills
 * them every time a row view is reused. It reads shared state on HistoryActivity: packetPositions
 * decides which row of a packet shows the header, scrolling suppresses refreshes, and the
 * selection set drives each checkbox. Per-row click listeners are rebuilt on every bind so they
 * carry that row's cursor values.
 */
package cn.mimerix.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m15.mimerix.R;

import java.text.DateFormat;
import java.util.Date;

class HistoryCursorAdapter extends CursorAdapter {

    /**
     * Source of the shared state (packetPositions, scrolling, selection, selfName) and the
     * thumbnail loader.
     */
    final HistoryActivity activity;

    private LayoutInflater inflater;

    HistoryCursorAdapter(HistoryActivity activity, Context context) {
        // Starts with no cursor and without auto-requery; HistoryQueryHandler supplies the cursor
        // later through changeCursor.
        super(context, null, false);
        this.activity = activity;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Always present because newView sets this tag on every row it creates.
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();

        // Compared with packetPositions below to tell whether this is the first row of its packet.
        final int position = cursor.getPosition();
        final String packetId = cursor.getString(cursor.getColumnIndex("packet_id"));
        final String fileName = cursor.getString(cursor
                .getColumnIndex("file_name"));
        final String fileSize = cursor.getString(cursor
                .getColumnIndex("file_size"));
        final String localPath = cursor.getString(cursor
                .getColumnIndex("local_path"));
        final String fileType = cursor.getString(cursor
                .getColumnIndex("file_type"));
        final String isSend = cursor
                .getString(cursor.getColumnIndex("is_send"));
        final String time = cursor.getString(cursor.getColumnIndex("time"));

        // set common content for receiver and sender
        holder.fileNameView.setText(fileName);
        // file_size is stored as text and parsed to a byte count; a non-numeric value throws
        // NumberFormatException here.
        holder.fileSizeView.setText(Formatter.formatFileSize(activity, Long.parseLong(fileSize)));
        // A new listener per bind, since a recycled view must open the current row's file, not the
        // one it showed before.
        holder.contentLayout.setOnClickListener(new HistoryFileClickListener(this, localPath, isSend));
        // The checkbox listener carries all fields needed to rebuild a TransferFile when the row
        // is selected for resending.
        holder.selectBox.setOnClickListener(new ResendClickListener(this, packetId, localPath, fileName,
                fileType, fileSize));

        // "0" marks a received file; any other value is treated as sent by the user.
        if (isSend.equals("0")) {
            String friend = cursor.getString(cursor.getColumnIndex("friend"));
            holder.friendNameView.setText(friend);
            // time holds epoch milliseconds, formatted with the default locale's date style.
            holder.friendDateView.setText(DateFormat.getDateInstance().format(new Date(Long.parseLong(time))));
            holder.sendLayout.setVisibility(View.GONE);
            holder.contentLayout.setBackgroundResource(R.drawable.comb_left);
            holder.receiveLayout.setVisibility(View.VISIBLE);
        } else {
            // it's self
            holder.receiveLayout.setVisibility(View.GONE);
            holder.sendLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setBackgroundResource(R.drawable.comb_right);
            holder.selfDateView.setText(DateFormat.getDateInstance().format(new Date(Long.parseLong(time))));
            holder.selfNameView.setText(activity.selfName);
        }

        // 如果对应packet下有多条消息，只在第一条消息上显示好友信息
        if (activity.packetPositions.containsKey(packetId)
                && position == activity.packetPositions.get(packetId)) {
            // 显示好友信息
            if (isSend.equals("0")) {
                // Both headers are set explicitly because the row view may be reused from a row of
                // the other direction.
                holder.receiveLayout.setVisibility(View.VISIBLE);
                holder.sendLayout.setVisibility(View.GONE);
            } else {
                holder.sendLayout.setVisibility(View.VISIBLE);
                holder.receiveLayout.setVisibility(View.GONE);
            }
        } else {
            // 隐藏好友信息
            if (isSend.equals("0")) {
                // Follow-up rows of a packet hide the header so a packet's files appear under a
                // single name and date.
                holder.receiveLayout.setVisibility(View.GONE);
            } else {
                holder.sendLayout.setVisibility(View.GONE);
            }
        }

        // file_type is parsed to the same numeric codes used by TransferFile.type.
        activity.loadThumbnail(localPath, Integer.parseInt(fileType), holder.thumbnail);
        // Re-read on every bind, so toggling a selection only shows once the list rebinds.
        holder.selectBox.setChecked(activity.isSelected(localPath));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so the root's layout params from XML are not applied.
        View newView = inflater.inflate(R.layout.history_item, null);
        HistoryViewHolder holder = new HistoryViewHolder();

        holder.sendLayout = (RelativeLayout) newView.findViewById(R.id.history_ll_right);
        holder.sentIcon = (ImageView) newView.findViewById(R.id.sent_icon);
        holder.selfNameView = (TextView) newView.findViewById(R.id.history_date_my_tv);
        holder.selfDateView = (TextView) newView.findViewById(R.id.history_self_date_tv);
        holder.receiveLayout = (RelativeLayout) newView.findViewById(R.id.history_ll_left);

        holder.receiveIcon = (ImageView) newView.findViewById(R.id.receive_icon);
        holder.friendNameView = (TextView) newView.findViewById(R.id.history_date_tv);
        holder.friendDateView = (TextView) newView.findViewById(R.id.history_friend_date_tv);

        holder.thumbnail = (ImageView) newView.findViewById(R.id.img_thumb);
        holder.fileNameView = (TextView) newView.findViewById(R.id.file_name);
        holder.fileSizeView = ((TextView) newView.findViewById(R.id.file_size));
        holder.selectBox = ((CheckBox) newView.findViewById(R.id.cb_checked));
        holder.contentLayout = ((RelativeLayout) newView.findViewById(R.id.preview_previous));

        // Caching the holder as the tag avoids findViewById on every bind.
        newView.setTag(holder);
        return newView;
    }

    @Override
    public void notifyDataSetChanged() {
        // While the list is scrolling, notifications are dropped, not deferred; another call is
        // needed after unpausing.
        if (activity.scrolling) {
            return;
        }
        // Only reached when the list is not scrolling.
        super.notifyDataSetChanged();
    }
}
