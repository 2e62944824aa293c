package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevel.tracker.R;
import com.util.CarType;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of car types: each cell shows the type's icon and name, and the assigned one carries a
 * border and a tick. The item id is the position, which the car-type screen uses as the index.
 */
public class AssignedCarTypeAdapter extends BaseAdapter {
	private Context m_context = null;
	private List<CarType> m_data = null;

	public AssignedCarTypeAdapter(Context cxt, List<CarType> data) {
		m_context = cxt;
		m_data = (null == data) ? new ArrayList<CarType>() : data;
	}

	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.assigned_car_type_item, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.assigned_car_type_item_icon);
			holder.ivAssigned = (ImageView) convertView.findViewById(R.id.assigned_car_type_item_assigned);
			holder.tvName = (TextView) convertView.findViewById(R.id.assigned_car_type_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CarType ct = m_data.get(position);
		holder.ivIcon.setImageResource(ct.m_iconId);
		holder.tvName.setText(ct.m_nameId);
		if (ct.m_bAssigned) {
			holder.ivAssigned.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.playback_select_border);
		} else {
			holder.ivAssigned.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(0);
		}
		return convertView;
	}

	/**
	 * Replaces the shown list (null shows an empty grid) and redraws.
	 */
	public void updateData(List<CarType> data) {
		m_data = (null == data) ? new ArrayList<CarType>() : data;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView ivIcon;
		ImageView ivAssigned;
		TextView tvName;
	}
}
