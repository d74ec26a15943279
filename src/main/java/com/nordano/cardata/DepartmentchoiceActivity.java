/*
 * Shows a department tree one level at a time, fetched from the server, so the user can pick one
 * department. onCreate builds the views and starts a background fetch whose JSON reply comes back
 * through the handler. The handler parses the reply into the shared departments list and shows it
 * through ChildAdapter, or shows the no-data view instead. Tapping a name fetches that
 * department's children into the same list, while tapping the row layout returns the department as
 * the activity result. Each path sets one of the content, loading and no-data layouts visible and
 * hides the other two.
 */
package com.nordano.cardata;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nordano.bean.DepartmentChoiceResult;
import com.nordano.common.BaseActivity;
import com.nordano.common.Configs;
import com.nordano.common.NetThread;

import java.util.List;

public class DepartmentchoiceActivity extends BaseActivity {
	private static final String TAG="Departmentchoice";

	LinearLayout bt_back;

	/**
	 * Replaced on every successful reply; the click listeners look up entries here by position, so
	 * they resolve against the list the current adapter shows.
	 */
	List<DepartmentChoiceResult.AaDataBean> departments;

	private LinearLayout mContentLayout;

	private RelativeLayout mLoadingLayout;

	private RelativeLayout mNodataLayout;
	private final int GetDept = 1;
	private final int VehcLocation = 2;
	private ListView mTree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// init must run first because getDataFromNet toggles layouts that init looks up.
		init();
		getDataFromNet();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bt_back:

				finish();
				break;

			default:
				break;
			}

		}
	};

	public void init() {
		setContentView(R.layout.department_choice);

		bt_back = (LinearLayout) findViewById(R.id.bt_back);

		bt_back.setOnClickListener(onClickListener);

		mLoadingLayout = (RelativeLayout) findViewById(R.id.departmentLoading);

		mNodataLayout = (RelativeLayout) findViewById(R.id.departmentNodata);

		mContentLayout = (LinearLayout) findViewById(R.id.departmentContentLayout);

		mTree = (ListView) findViewById(R.id.id_tree);

	}

	private void getDataFromNet() {
		String url = Configs.URL_LOCMGR_DEPARTMENT_CHOICE;
		// The handler reads a message with what equal to GetDept and the reply string in obj.
		new Thread(new NetThread.carDataThread(handler, url, GetDept)).start();

		mContentLayout.setVisibility(View.GONE);

		mLoadingLayout.setVisibility(View.VISIBLE);

		mNodataLayout.setVisibility(View.GONE);

	}

	/**
	 * Created on the UI thread without an explicit Looper, so it binds to the main looper and
	 * handleMessage may update views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String result;
			switch (msg.what) {
			case GetDept:

				result = (String) msg.obj;
				Log.i(TAG, "handleMessage: result="+result);

				// A null or empty reply, such as a failed request, ends on the no-data view
				// instead of being parsed.
				if (TextUtils.isEmpty(result)) {
					showEmptyViews();
					return;
				}
				
				Gson gson=new Gson();
				
				DepartmentChoiceResult departmentChoiceResult;
				try {
					departmentChoiceResult=gson.fromJson(result, DepartmentChoiceResult.class);
				} catch (JsonSyntaxException e) {
					// A reply that is not JSON (an error page) shows the no-data view too.
					showEmptyViews();
					return;
				}

				// Null when the JSON has no matching field, which the next check turns into the
				// no-data view.
				departments = departmentChoiceResult.getAaData();

				if (departments == null || departments.size() == 0) {
					showEmptyViews();
					return;
				}
				 // A fresh adapter per reply swaps the whole visible level, so drilling down
				 // replaces the parent list rather than expanding it.
				 ChildAdapter adapter = new ChildAdapter(getApplicationContext(),
				 departments);
				 mTree.setAdapter(adapter);
			    mContentLayout.setVisibility(View.VISIBLE);
			    mLoadingLayout.setVisibility(View.GONE);
			   mNodataLayout.setVisibility(View.GONE);

				break;

			default:
				break;
			}
		};

	};

	/**
	 * Used by every failure path: empty reply, JSON that cannot be parsed, or an empty department
	 * list.
	 */
	private void showEmptyViews() {

		mContentLayout.setVisibility(View.GONE);

		mLoadingLayout.setVisibility(View.GONE);

		mNodataLayout.setVisibility(View.VISIBLE);

	}

	class ChildAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater mInflater;

		private List<DepartmentChoiceResult.AaDataBean> myList;

		public ChildAdapter(Context context, List<DepartmentChoiceResult.AaDataBean> myList) {

			this.context = context;
			this.myList = myList;

			mInflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are recycled: a new view gets a holder stored in its tag, and a reused one gets
			// its holder back from that tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.list_item, null);

				viewHolder = new ViewHolder();

				convertView.setTag(viewHolder);

			} else {

				viewHolder = (ViewHolder) convertView.getTag();

			}

			// These lookups run on every bind, including for recycled rows.
			viewHolder.name = (TextView) convertView.findViewById(R.id.id_treenode_label);

			viewHolder.iLayout = (RelativeLayout) convertView.findViewById(R.id.xx);

			viewHolder.name.setText(myList.get(position).getName());

			// Listeners are set again on each bind so they capture this row's current position.
			viewHolder.name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					// Tapping a name loads that department's children into this same list, e.g.
					// base + "?id=5&tag1=a".
					String url = Configs.URL_LOCMGR_DEPARTMENT_CHOICE + "?id=" + departments.get(position).getId()
							+ "&tag1=" + departments.get(position).getTag1();

					new Thread(new NetThread.carDataThread(handler, url, GetDept)).start();

					mContentLayout.setVisibility(View.GONE);

					mLoadingLayout.setVisibility(View.VISIBLE);

					mNodataLayout.setVisibility(View.GONE);

				}
			});
			// Choosing a department passes its tag1, tag and name back to the caller under those
			// keys, then closes this screen.
			viewHolder.iLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Intent intent = new Intent();

					DepartmentChoiceResult.AaDataBean bean = departments.get(position);

					Bundle bundle = new Bundle();

					bundle.putString("tag1", bean.getTag1());
					bundle.putString("tag", bean.getTag());
					bundle.putString("name", bean.getName());
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent); // 将结果返回给intent
					finish();

				}
			});
			return convertView;
		}

		class ViewHolder {
			public RelativeLayout iLayout;
			public ImageView img;
			public TextView name;
		}

		private int selectedPosition = -1;

	}

}
