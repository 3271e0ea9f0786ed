/*
 * Feeds a list view with call-log rows: setCallLogs replaces the adapter's own list and notifies
 * the view, and getView then fills one row per entry from that list. Rows are inflated from
 * list_item_specific_callhistory only when no row is offered for reuse, and a holder kept in the
 * view's tag saves the child lookups on later binds. Each row shows the number, the time, the
 * duration in parentheses, and an icon picked from the call type.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.CallLogData;
import com.torteren.mobilelocationtracker.whoscallshowcallerid.R;

import java.util.ArrayList;
import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	/**
	 * Owned by the adapter: setCallLogs copies entries into it instead of keeping the caller's
	 * list, so later edits to that list show only after another setCallLogs call.
	 */
	ArrayList<CallLogData> callLogs = new ArrayList<CallLogData>();
	LayoutInflater inflater;
	Context context;

	private TextDrawable.IBuilder tileBuilder;

	private ColorGenerator avatarColors = ColorGenerator.DEFAULT;

	@Override
	public Object getItem(int position) {
		return getCallLog(position);
	}

	public CallLogAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		tileBuilder = TextDrawable.builder().round();
	}

	@Override
	public int getCount() {
		return callLogs.size();
	}

	public CallLogData getCallLog(int position) {
		return callLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids change whenever setCallLogs reorders or
		// replaces the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallLogViewHolder holder;
		// A null convertView means there is no row to reuse; the tag set in this branch is what
		// the else branch reads back on later calls.
		if (convertView == null) {
			holder = new CallLogViewHolder();
			convertView = inflater.inflate(
					R.layout.list_item_specific_callhistory, null);
			holder.callTypeIcon = (ImageView) convertView
					.findViewById(R.id.ivCallType);
			holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
			holder.callTimeView = (TextView) convertView
					.findViewById(R.id.tvcallTime);
			holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
			convertView.setTag(holder);
		} else {
			holder = (CallLogViewHolder) convertView.getTag();
		}
		// Any exception while binding, such as a null call type, is printed and the row is still
		// returned, holding whatever text it had before.
		try {
			holder.nameView.setText(callLogs.get(position).getPhonenumber());
			
			
			holder.callTimeView.setText(callLogs.get(position).getTime());
			holder.timeView.setText("("+callLogs.get(position).getDuration()+")");
			
			// Matches are exact and case-sensitive: any call type other than "Outgoing" or
			// "Incoming", e.g. "Missed" or "outgoing", gets the missed-call icon.
			if (callLogs.get(position).getCallType().equals("Outgoing")) {
				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
			}else if (callLogs.get(position).getCallType().equals("Incoming")) {
				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
			}else{
				holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The list is cleared before the copy, so if addAll throws (for example on a null argument)
	 * the adapter is left empty, and notifyDataSetChanged still runs afterwards.
	 */
	public void setCallLogs(List<CallLogData> callLogs) {
		try {
			this.callLogs.clear();
			this.callLogs.addAll(callLogs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		notifyDataSetChanged();
	}

	class CallLogViewHolder {
		ImageView callTypeIcon;
		TextView nameView,callTimeView, timeView;
	}
}
