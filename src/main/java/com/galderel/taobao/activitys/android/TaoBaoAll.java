/*
 * Shows a two-level product category list in an ExpandableListView and opens SearchList when a
 * category with no subcategories is chosen. onCreate shows a loading dialog and submits a
 * top-level fetch to a single-thread executor. The worker hands the raw JSON to handler with
 * what=1, and handler parses it into groups. Clicking an unloaded group submits a subcategory
 * fetch tagged what=2 with the group position in arg1, and its result fills childs for that
 * position. The adapter reads groups and childs directly, so each change is followed by
 * notifyDataSetChanged on the main thread.
 */
package com.galderel.taobao.activitys.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoCategory;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 更多类别Activity
 */
public class TaoBaoAll extends Activity implements
		ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

	private ExpandableListView vCategoryList;
	MyExpandableListAdapter adapter;
	/**
	 * Indexed by group position, which is also the key used in childs and in the what=2 message's
	 * arg1.
	 */
	private LinkedList<TaoBaoCategory> groups = new LinkedList<TaoBaoCategory>();
	/**
	 * Keyed by group position. A missing key or a null value means not loaded (or the last load
	 * failed), so the next click fetches. An empty list means a leaf group that goes straight to
	 * search.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, List<TaoBaoCategory>> childs = new HashMap<Integer, List<TaoBaoCategory>>();
	private ImageView vBack;
	/**
	 * One worker thread, so fetches run one at a time in submission order even if a group is
	 * clicked twice before its reply.
	 */
	private ExecutorService service = Executors.newSingleThreadExecutor();
	/**
	 * Sent as pid for the first-level list, while second-level fetches send the group's getId()
	 * instead.
	 */
	private String spid = "0";
	private Dialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taobaoall);
		MyApplication.getInstance().addActivity(this);// 加入activity管理
		vCategoryList = (ExpandableListView) findViewById(R.id.categorylist);
		vBack = (ImageView) findViewById(R.id.back);
		configActions();

		adapter = new MyExpandableListAdapter();
		vCategoryList.setAdapter(adapter);
		vCategoryList.setOnChildClickListener(this);
		vCategoryList.setOnGroupClickListener(this);

		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView textView = (TextView) view
				.findViewById(R.id.dialog_progressText);
		textView.setText("正在加载中...");
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setContentView(view);

		// Every message reaching handler dismisses this dialog first, whether the fetch succeeded
		// or not.
		progressDialog.show();
		// 加载一级分类列表
		service.submit(new Runnable() {

			public void run() {

				// Blocking network call on the worker thread; a null result is what handler treats
				// as a network error.
				String result = HttpConnectionUtil
						.getJson(
								"http://www.mall.example/mobilebase/Classification_getcalssificationlist.action?pid="
										+ spid, null);
				Message message = handler.obtainMessage();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("Result", result);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		});
	}

	private void configActions() {
		vBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Created on the main thread as a field initializer, so handleMessage runs there and can touch
	 * the adapter and dialog. The reply is a JSON object whose retData holds another object whose
	 * ClassificationInfo is the category array.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			if (msg.what == 1) {
				if (result == null) {
					Toast.makeText(TaoBaoAll.this, "网络异常!", Toast.LENGTH_SHORT)
							.show();
				} else {
					try {
						// getString returns retData as text whether it is a nested object or a
						// string, and it is then parsed again.
						String redata = new JSONObject(result)
								.getString("retData");
						String ci = new JSONObject(redata)
								.getString("ClassificationInfo");
						Type listType = new TypeToken<LinkedList<TaoBaoCategory>>() {
						}.getType();
						Gson gson = new Gson();
						// On a parse exception the old groups list is kept and the user is told.
						groups = gson.fromJson(ci, listType);
						// Replacing the groups reference is enough because the adapter looks it up
						// on every call.
						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(TaoBaoAll.this, "网络异常!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				if (result == null) {
					Toast.makeText(TaoBaoAll.this, "网络异常!", Toast.LENGTH_SHORT)
							.show();
					// Storing null keeps the group in the not-loaded state, so onGroupClick
					// retries on the next click.
					childs.put(msg.arg1, null);
					adapter.notifyDataSetChanged();
				} else {
					try {
						String redata = new JSONObject(result)
								.getString("retData");
						String ci = new JSONObject(redata)
								.getString("ClassificationInfo");
						// Only the exact text "[]" takes this path. Any other empty array goes
						// through Gson, is stored as an empty list, and opens search only on the
						// next click.
						if ("[]".equals(ci)) {
							LinkedList<TaoBaoCategory> taoBaoCategories = new LinkedList<TaoBaoCategory>();
							childs.put(msg.arg1, taoBaoCategories);
							adapter.notifyDataSetChanged();
							// On the first click a leaf group opens search immediately. Later
							// clicks reach the size()==0 branch of onGroupClick.
							Intent intent = new Intent(TaoBaoAll.this,
									SearchList.class);
							intent.putExtra("KeyWorld", groups.get(msg.arg1)
									.getName());
							intent.putExtra("CID",
									groups.get(msg.arg1).getCid());
							startActivity(intent);
						} else {
							Type listType = new TypeToken<LinkedList<TaoBaoCategory>>() {
							}.getType();
							Gson gson = new Gson();
							LinkedList<TaoBaoCategory> taoBaoCategories = gson
									.fromJson(ci, listType);
							childs.put(msg.arg1, taoBaoCategories);
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(TaoBaoAll.this, "网络异常!", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}
	};

	/**
	 * Always returns false so the list still toggles expansion. For a loaded non-empty group that
	 * toggle is the whole effect, and for an unloaded one it expands to zero children until the
	 * reply arrives.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v,
			final int groupPosition, long id) {
		if (childs.get(groupPosition) == null) {
			progressDialog.show();
			// 加载二级分类列表
			service.submit(new Runnable() {
				public void run() {
					// groups is read here on the worker thread, after the click, using the
					// position captured at click time.
					String result = HttpConnectionUtil
							.getJson(
									"http://www.mall.example/mobilebase/Classification_getcalssificationlist.action?pid="
											+ groups.get(groupPosition).getId(),
									null);
					Message message = handler.obtainMessage();
					message.what = 2;
					// Tells handler which childs entry the reply belongs to.
					message.arg1 = groupPosition;
					Bundle bundle = new Bundle();
					bundle.putString("Result", result);
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		} else if (childs.get(groupPosition).size() == 0) {
			Intent intent = new Intent(this, SearchList.class);
			intent.putExtra("KeyWorld", groups.get(groupPosition).getName());
			intent.putExtra("CID", groups.get(groupPosition).getCid());
			startActivity(intent);

		}
		return false;
	}

	/**
	 * Only reachable for loaded non-empty groups, since getChildrenCount is 0 otherwise. It passes
	 * the child's name and cid as the search keyword and category.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(this, SearchList.class);
		intent.putExtra("KeyWorld", childs.get(groupPosition).get(childPosition).getName());
		intent.putExtra("CID", childs.get(groupPosition).get(childPosition).getCid());
		startActivity(intent);
		return false;
	}

	/** 二级类别适配器 **/
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		public Object getChild(int groupPosition, int childPosition) {
			return childs.get(groupPosition).get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildHolder childHolder;
			if (convertView == null) {
				childHolder = new ChildHolder();
				convertView = LayoutInflater.from(TaoBaoAll.this).inflate(
						R.layout.child_view_item, null);
				childHolder.textView = (TextView) convertView
						.findViewById(R.id.child_tv);
				convertView.setTag(childHolder);
			} else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			childHolder.textView.setText(childs.get(groupPosition)
					.get(childPosition).getName());
			return convertView;
		}

		/**
		 * Returns 0 for groups not yet loaded or whose load failed, so expanding them shows no
		 * rows.
		 */
		public int getChildrenCount(int groupPosition) {
			if (childs == null || childs.get(groupPosition) == null)
				return 0;
			return childs.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getGroupCount() {
			return groups.size();
		}

		/**
		 * Ids are just positions, and hasStableIds returns false to match.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder groupHolder;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				groupHolder = new GroupHolder();
				convertView = LayoutInflater.from(TaoBaoAll.this).inflate(
						R.layout.group_view_item, null);
				groupHolder.relativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.group_view_item);
				groupHolder.textView = (TextView) convertView
						.findViewById(R.id.group_tv);
				groupHolder.imageView = (ImageView) convertView
						.findViewById(R.id.group_iv);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			groupHolder.textView.setText(groups.get(groupPosition).getName());

			// Arrow and background follow the expanded state on every bind, because recycled rows
			// carry the previous row's images.
			if (isExpanded) {
				groupHolder.imageView.setImageResource(R.drawable.detail_mark_down);
				groupHolder.relativeLayout.setBackgroundResource(R.drawable.stretch);
			} else {
				groupHolder.imageView.setImageResource(R.drawable.detail_mark_up);
				groupHolder.relativeLayout.setBackgroundResource(R.drawable.expand);
			}
			return convertView;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	class GroupHolder {

		RelativeLayout relativeLayout;
		TextView textView;
		ImageView imageView;

	}

	class ChildHolder {
		TextView textView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// shutdown stops new submissions, but a fetch already queued or running still completes.
		service.shutdown();
	}

}
