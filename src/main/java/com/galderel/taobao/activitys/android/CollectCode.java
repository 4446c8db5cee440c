/*
 * Lists saved barcodes from the local store and reloads them on every resume, so coming back from
 * another screen shows the current set. Tapping a row starts the search screen with that code as
 * its keyword. A long press offers one delete item, which removes the code from the store and
 * rebinds the list.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示收藏的条码
 */
public class CollectCode extends Activity {

	private ListView vListView;

	private WuZhiTaoDao dao;

	/**
	 * Rows are looked up here by position, so this must always be the same list the current
	 * adapter was built from.
	 */
	List<String> codes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectlist);
		vListView = (ListView) findViewById(R.id.collectlist);
		configActions();
		// The listeners only use dao on a user action, and onResume runs after onCreate, so dao is
		// set before its first use.
		dao = new WuZhiTaoDao(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindData();
	}

	private void bindData() {
		// Takes a fresh list from the store and builds a new adapter over it, which keeps
		// positions in codes aligned with the rows shown.
		codes = dao.getCodes();
		vListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, codes));
	}

	private void configActions() {
		vListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				// Group, id and order are all 1, and onContextItemSelected matches on id 1.
				menu.add(1, 1, 1, "删除");
			}
		});
		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectCode.this, SearchList.class);
				intent.putExtra("KeyWorld", codes.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			// The position is that of the long-pressed row. Rebinding after the delete keeps codes
			// and the rows in step for the next click.
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			dao.deleteByCode(codes.get(position));
			bindData();
		}
		return super.onContextItemSelected(item);
	}
}
