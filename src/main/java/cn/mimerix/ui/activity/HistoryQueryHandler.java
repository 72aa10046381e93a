/*
 * Receives the result of the asynchronous history query and pushes it into HistoryActivity's
 * adapter. An empty or null result clears the list and shows an empty-state view; otherwise it
 * rebuilds the activity's packetPositions map before handing the cursor to the adapter, because
 * bindView reads that map to decide which rows show a header.
 */
package cn.mimerix.ui.activity;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.view.View;
import android.view.ViewStub;

import cn.m15.mimerix.R;

@SuppressLint("HandlerLeak")
public class HistoryQueryHandler extends AsyncQueryHandler {

    final HistoryActivity activity;

    public HistoryQueryHandler(HistoryActivity activity, ContentResolver cr) {
        super(cr);
        this.activity = activity;
    }

    //异步查询完成后会回调该函数
    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // 如果没有记录 填充空布局
        if (cursor == null || cursor.getCount() == 0) {
            // Releases any previous cursor held by the adapter so the list goes blank.
            activity.adapter.changeCursor(null);
            if (cursor != null) {
                // This empty cursor was never given to the adapter, so it is closed here.
                cursor.close();
            }

            // A ViewStub can be inflated only once, so later empty results just make the already
            // inflated view visible.
            if (activity.tipView == null) {
                ViewStub vb = (ViewStub) activity.findViewById(R.id.history_empty_view);
                activity.tipView = vb.inflate();
            } else {
                activity.tipView.setVisibility(View.VISIBLE);
            }

            return;
        }

        // 记录每个session在List的位置
        activity.packetPositions.clear();

        // A fresh cursor starts before the first row, so moveToNext visits every row from position
        // 0.
        while (cursor.moveToNext()) {
            String current = cursor.getString(cursor.getColumnIndex("packet_id"));
            if (!activity.packetPositions.containsKey(current)) {
                // Only the first position of each packet_id is kept, e.g. ids A, A, B give A to 0
                // and B to 2.
                activity.packetPositions.put(current, cursor.getPosition());
            }
        }
        // changeCursor closes the adapter's previous cursor; the adapter repositions the cursor
        // itself when binding.
        activity.adapter.changeCursor(cursor);
        activity.adapter.notifyDataSetChanged();
    }
}
