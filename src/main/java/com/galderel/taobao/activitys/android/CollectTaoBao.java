/*
 * Shows the saved goods from the local WuZhiTaoDao store as a list and lets the user open or
 * delete an entry. bindData reloads the list from the DAO and installs a new adapter. onResume
 * calls it, so the list is fresh whenever the screen returns, and a delete calls it again. A tap
 * opens TaoBaoKeWebView with the tapped goods, after a login prompt when the app's IMEI value is
 * empty. A long press offers a single delete item.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.fentezo.wuzhitao.adapter.CollectTaoBaoGoodsAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示淘宝收藏的商品
 * 
 */
public class CollectTaoBao extends Activity {
	
	private ListView vListView;
	
	private WuZhiTaoDao dao;
	
	List<TaoBaoGoods> taobaos = new ArrayList<TaoBaoGoods>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectlist);
		vListView = (ListView) findViewById(R.id.collectlist);
		configActions();
		// dao is set here, before onResume, the first caller of bindData, runs.
		dao = new WuZhiTaoDao(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindData();
	}
	
	/**
	 * 绑定数据
	 */
	private void bindData() {
		// Empties the previous list, which the old adapter still holds, before the field is
		// pointed at the list the DAO returns.
		taobaos.clear();
		taobaos = dao.getTaoBaoGoods();
		CollectTaoBaoGoodsAdapter adapter = new CollectTaoBaoGoodsAdapter(this, taobaos, vListView);
		vListView.setAdapter(adapter);
	}
	
	/**
	 * 配置相关的响应事件
	 */
	private void configActions() {
		vListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				// Group 1, item id 1; onContextItemSelected matches this id to delete the row.
				menu.add(1, 1, 1, "删除");
			}
		});
		vListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if ("".equals(MyApplication.getInstance().getIMEI())) {
					// getParent() is the CollectActivity hosting this tab; the goods page opens
					// only from the prompt's callback, and then with IsLogin false.
					UIHelper.MsgBoxIslogin(getParent(), new SimpleCallback() {
						
						@Override
						public void exec() {
							Intent intent = new Intent(CollectTaoBao.this, TaoBaoKeWebView.class);
							intent.putExtra("TaoBaoKe", taobaos.get(position));
							intent.putExtra("IsLogin", false);
							startActivity(intent);
						}
					});
				} else {
					// Flag "0" (saved from a list) and flag "1" (saved on the goods page) both open
					// TaoBaoKeWebView with "TaoBaoKe". Any other flag opens nothing.
					if ("0".equals(taobaos.get(position).getFlag())) {
						Intent intent = new Intent(CollectTaoBao.this, TaoBaoKeWebView.class);
						intent.putExtra("TaoBaoKe", taobaos.get(position));
						intent.putExtra("IsLogin", true);
						startActivity(intent);
					} else if ("1".equals(taobaos.get(position).getFlag())){
						Intent intent = new Intent();
			            intent.setClass(CollectTaoBao.this, TaoBaoKeWebView.class);
			            intent.putExtra("TaoBaoKe", taobaos.get(position));
			            intent.putExtra("IsLogin", true);
			            startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final int itemid = item.getItemId();
		AdapterContextMenuInfo acminfo = (AdapterContextMenuInfo) item.getMenuInfo();
		// Position of the long-pressed row, which indexes the same taobaos list that bindData gave
		// the adapter.
		final int position = acminfo.position;
		switch(itemid) {
		case 1:
			TaoBaoGoods taobao = taobaos.get(position);
			dao.deleteByNumId(taobao.getNum_iid());
			// Reloads after the delete so the list and adapter drop the removed entry.
			bindData();
			break;
		}
		return super.onContextItemSelected(item);
	}
	
}
