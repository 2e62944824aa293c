/*
 * Shows the trackers saved in the app-private file expire.push as a two-group list that stays
 * expanded: devices counted as expired, and devices still counting down. onCreate first sets
 * read_key to false on the AppContext. It then binds the title bar, then loads and splits the
 * list. initList runs only when at least one group has entries; otherwise a toast is shown. The
 * adapter and click handlers all read the shared reminds list, and a child tap may broadcast the
 * chosen device's did and close the other activities held by m_app except AppMain.
 */
package com.ixdevel.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welveTo.AppBaseActivity;
import com.util.Tools;
import com.util.tracker;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ExpireRecord extends AppBaseActivity {
	public static final String TAG = "ExpireRecord";
	private ImageView imageLeft;
	private ImageView imageRight;
	private TextView act_title;
	private ExpandableListView expire_list ;
	private ExpireAdaper list_adaper;
	/**
	 * Groups in display order, with the expired group first. Stays null if expire.push cannot be
	 * opened. The adapter and both listeners index into it by group and child position.
	 */
	private ArrayList<Group> reminds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expire_record_layout);
		readed();
		initWidget();
		initVal();
	}

	private void readed() {
		AppContext app = (AppContext) getApplicationContext();
		app.setBoolVal4Key("read_key", false);
	}

	private void initWidget() {
		imageLeft = (ImageView) findViewById(R.id.app_items_imageButton_left);
		imageRight = (ImageView) findViewById(R.id.app_items_imageButton_right);
		act_title = (TextView) findViewById(R.id.app_items_textView_title);
		expire_list = (ExpandableListView) findViewById(R.id.expire_list);
		// The right title button is hidden; only the left one gets a listener, which leaves this
		// screen through toExit with RESULT_OK.
		imageRight.setVisibility(View.GONE);
		act_title.setText(R.string.str_push_msg_details_view);
		imageLeft.setOnClickListener(viewclickListener);
	}

	private void initVal() {
		try {
			// A missing file lands in the catch below, leaving reminds null so the empty-data
			// toast is shown instead of the list.
			FileInputStream fis = openFileInput("expire.push");
			ArrayList<tracker> devices = (ArrayList<tracker>) Tools
					.getSerializable(fis);
			ArrayList<tracker> ex = new ArrayList<tracker>();
			ArrayList<tracker> unex = new ArrayList<tracker>();
			for (tracker t : devices) {
				// A tracker joins the upcoming group only if isExpire is false and getExpireDay is
				// zero or more. For example, day 3 and not expired goes to unex, while day -1 goes
				// to ex even when isExpire is false. getChildView uses the same test to choose its
				// label.
				if (!t.isExpire() && t.getExpireDay() >= 0) {
					unex.add(t);
				} else {
					ex.add(t);
				}
			}
			reminds = new ArrayList<Group>();
			// Empty groups are left out, so group indexes depend on which lists have entries: with
			// no expired trackers, the upcoming group is index 0.
			if (ex.size() > 0) {
				reminds.add(new Group(getString(R.string.str_reminded_device),
						ex));
			}
			if (unex.size() > 0) {
				reminds.add(new Group(getString(R.string.str_remind_device),
						unex));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		if (reminds == null || reminds.size() == 0) {
			Toast.makeText(this, R.string.data_delete, Toast.LENGTH_SHORT)
					.show();
		} else {
			initList();
		}
	}

	private void initList() {
		list_adaper = new ExpireAdaper();
		expire_list.setAdapter(list_adaper);
		expire_list.setVerticalScrollBarEnabled(false);
		expire_list.setGroupIndicator(null);
		expire_list.setOnGroupClickListener(gClick);
		expire_list.setOnChildClickListener(cClick);
		// Every group is expanded at start, and gClick consumes group taps, so the groups stay
		// open.
		for (int i = 0; i < reminds.size(); i++) {
			expire_list.expandGroup(i);
		}
	}

	private ExpandableListView.OnGroupClickListener gClick = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			// Returning true marks the tap as handled, so the list does not collapse or expand the
			// group.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener cClick = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Log.i(TAG, "click:"
					+ reminds.get(groupPosition).trackers.get(childPosition)
							.did());
			toAppMain(groupPosition, childPosition);
			return false;
		}
	};

	/**
	 * Acts only when m_app.isExit() is true. It broadcasts through LocalBroadcastManager an intent
	 * whose action is TAG and whose devImei extra is the tapped tracker's did, then closes every
	 * other held activity.
	 */
	private void toAppMain(int groupPosition, int childPosition) {
		if(m_app.isExit()){
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ExpireRecord.this);
			Intent intent = new Intent();
			intent.setAction(TAG);
			intent.putExtra("devImei", reminds.get(groupPosition).trackers
					.get(childPosition).did());
			lbm.sendBroadcast(intent);
			// i is stepped back after each close, so the loop moves past an index only when the
			// activity there is an AppMain. Because it rereads the list size on each pass, it
			// relies on each closed activity leaving m_app's list.
			for (int i = 0; i < m_app.getList().size(); i++) {
				Activity o = (Activity) m_app.getList().get(i);
				if (!(o instanceof AppMain)) {
					// AppMoreInfoTab instances are closed through their own toExit(0, false)
					// rather than finish.
					if (o instanceof AppMoreInfoTab) {
						((AppMoreInfoTab) o).toExit(0, false);
					} else {
						o.finish();
					}
					i--;
				}
			}
		}
	}

	class Group {
		private String name;
		private ArrayList<tracker> trackers;

		public Group(String name, ArrayList<tracker> trackers) {
			this.name = name;
			this.trackers = trackers;
		}
	}

	class ExpireAdaper extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			return reminds.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return reminds.get(groupPosition).trackers.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			// getGroup and getChild return null, and the ids are all 0; the row views read reminds
			// directly instead.
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is not reused. Padding is the
			// expire_list_marginleft dimension on the left and 20 px on the other three sides.
			TextView tv = new TextView(ExpireRecord.this);
			tv.setText(reminds.get(groupPosition).name);
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.getPaint().setFakeBoldText(true);
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(getResources().getDimensionPixelSize(R.dimen.expire_list_marginleft),
					20, 20, 20);
			tv.setBackgroundResource(R.color.moccasin);
			return tv;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Each inflated row keeps its ViewHolder in the view tag, so the four findViewById
			// lookups run once per row rather than on every bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(ExpireRecord.this).inflate(
						R.layout.expire_device_list_item, null);
				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.device_name);
				holder.imei = (TextView) convertView
						.findViewById(R.id.device_imei);
				holder.type = (TextView) convertView
						.findViewById(R.id.device_type);
				holder.expire = (TextView) convertView
						.findViewById(R.id.device_expire);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			tracker t = reminds.get(groupPosition).trackers.get(childPosition);
			holder.name.setText(t.name());
			holder.imei.setText(t.did());
			holder.type.setText(t.modelName());
			// Label choice: expired or negative days show str_reminded. More than one day shows
			// the count followed by str_days, so 5 gives "5" and then that string. A count of 0 or
			// 1 shows less_one_day.
			if (t.isExpire() || t.getExpireDay() < 0) {
				holder.expire.setText(R.string.str_reminded);
			} else {
				if (t.getExpireDay() > 1) {
					holder.expire.setText(t.getExpireDay()
							+ getString(R.string.str_days));
				} else {
					holder.expire.setText(R.string.less_one_day);
				}
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView name;
			TextView imei;
			TextView type;
			TextView expire;
		}
	}
	
	private View.OnClickListener viewclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.app_items_imageButton_left:
				toExit(Activity.RESULT_OK, true);
				break;
			default:
				break;
			}
		}
	};
}
