/*
 * Loads the goods whose id arrives in the NumID intent extra by calling the
 * taobao.taobaoke.items.convert API through MainActivity.client. The matching goods are shown in a
 * list, and an item can be opened in TaoBaoKeWebView or saved through a context menu. Each API
 * callback posts a message with what set to 0 to handler, but only onComplete attaches the JSON.
 * The handler therefore treats a missing Result as a network error. On success the handler fills
 * totalgoods with Gson, and both the item click and the context menu index that same list by
 * position, so it must stay the list the adapter shows.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.TaoBaoGoodsAdapter;
import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.sqlite.WuZhiTaoDao;
import com.fentezo.wuzhitao.util.SimpleCallback;
import com.fentezo.wuzhitao.util.UIHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taobao.top.android.TopParameters;
import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONObject;

public class SearchById  extends Activity{
	/**
	 * Used only by the favorite action to check for and insert saved goods.
	 */
	WuZhiTaoDao dao;
	private ImageView vBack;
	private ListView vListView;
    //当前加载的进度条对话框
   	private Dialog progressDialog;
   	private String query_numid;
   	/**
   	 * Replaced as a whole by the handler's parse result and handed to the adapter, so list
   	 * positions map directly to its indices.
   	 */
   	LinkedList<TaoBaoGoods> totalgoods = new LinkedList<TaoBaoGoods>();
   	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchlistbyid);
		vBack = (ImageView) this.findViewById(R.id.backImageView);
		vListView = (ListView) this.findViewById(R.id.searchedlist);
		configActions();
		dao = new WuZhiTaoDao(this);
		query_numid = getIntent().getStringExtra("NumID");
		View view = View.inflate(this, R.layout.custom_dialog, null);
		TextView text = (TextView) view
				.findViewById(R.id.dialog_progressText);
		text.setText("正在加载数据...");
		// 实例化进度条
		progressDialog = new Dialog(this, R.style.dialog);
		progressDialog.setCancelable(false);
		progressDialog.setContentView(view);
		// Shown before loadData; every listener callback sends a message, so the handler always
		// dismisses it.
		progressDialog.show();		
		loadData();
	}
   	
   	private void configActions(){
    	
   		vBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SearchById.this.finish();
			}
    		
    	});
   		
   		// The single entry has id 1, which is the case handled in onContextItemSelected.
   		vListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("操作");
				menu.add(1,1,1,"收藏");				
			}
			
			
		});
   		vListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {				
				// An empty IMEI from MyApplication counts as not logged in, so a prompt appears
				// first and the web view is then opened with IsLogin false.
				if("".equals(MyApplication.getInstance().getIMEI())){
					UIHelper.MsgBoxIslogin(SearchById.this, new SimpleCallback() {						
						@Override
						public void exec() {
							Intent intent = new Intent(SearchById.this,TaoBaoKeWebView.class);  
							// The position is final so the callback can use it after the prompt.
							intent.putExtra("TaoBaoKe", totalgoods.get(position));
							intent.putExtra("IsLogin", false);
							SearchById.this.startActivity(intent);
						}
					});
					
				}else{
					Intent intent = new Intent(SearchById.this,TaoBaoKeWebView.class);  
					intent.putExtra("TaoBaoKe", totalgoods.get(position));
					intent.putExtra("IsLogin", true);
					SearchById.this.startActivity(intent);
				}					
			}
   			
   		});
   	}
   	
   	private void loadData(){
    	// 设置调用的API名称
		TopParameters params = new TopParameters();
		params.setMethod("taobao.taobaoke.items.convert");
		// 调用API所需输入的参数
		params.addParam("num_iids", this.query_numid);
		params.addParam("is_mobile", "true");
		// fields域用于控制API返回的字段
		params.addFields("num_iid,title,nick,pic_url,price,click_url,commission,commission_rate,commission_num,commission_volume,shop_click_url,seller_credit_score,item_location,volume");
		MainActivity.client.api(params, null, new TopApiListener() {
			@Override
			public void onComplete(JSONObject json) {
				// 创建消息
				 Message message = handler.obtainMessage();
			     message.what = 0;
			     //用来存储数据
			     Bundle bundle = new Bundle();
				 // Only this path puts a Result string in the bundle.
				 bundle.putString("Result", json.toString());
				 message.setData(bundle);
				 //发送
		         handler.sendMessage(message);
			}

			@Override
			public void onError(ApiError error) {
		    	//创建消息
				Message message = handler.obtainMessage();
			    // No data is attached here or in onException, so the handler shows the
			    // network-error toast.
			    message.what = 0;
			    handler.sendMessage(message);
			}

			@Override
			public void onException(Exception e) {
			    //创建消息
				Message message = handler.obtainMessage();
			    message.what = 0;
			    handler.sendMessage(message);
			}
		}, true);
    }
   	 
   	 //创建Handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 执行父类的方法
			super.handleMessage(msg);
			progressDialog.dismiss();
			String result = msg.getData().getString("Result");
			if (result == null) {
				Toast.makeText(SearchById.this, "网络异常!",
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONObject responsejson = new JSONObject(result);
					// The items sit three levels deep, taobaoke_items_convert_response then
					// taobaoke_items then taobaoke_item, and each level is read as a string and
					// parsed again.
					String ticr = responsejson.getString("taobaoke_items_convert_response");
					JSONObject jsonObject = new JSONObject(ticr);
					String total = jsonObject.getString("total_results");
					// The count is compared as text, so only the exact string "0" shows the
					// no-results toast.
					if("0".equals(total)){
						Toast.makeText(SearchById.this,"没有找到相关的商品!", Toast.LENGTH_SHORT).show();
					}else{
						String tis = jsonObject.getString("taobaoke_items");													
						String ti = new JSONObject(tis).getString("taobaoke_item");
						Type listType = new TypeToken<LinkedList<TaoBaoGoods>>(){}.getType();
						Gson gson = new Gson();						 
						// The same list object goes to the adapter and is used by the click and
						// menu handlers, so position p refers to the same item in all three.
						totalgoods = gson.fromJson(ti, listType); 
						TaoBaoGoodsAdapter adapter = new TaoBaoGoodsAdapter(SearchById.this, totalgoods,vListView);
						vListView.setAdapter(adapter);
					}
				} catch (Exception e) {
					// Any missing key or malformed JSON lands here and is reported with the same
					// network-error toast.
					e.printStackTrace();
					Toast.makeText(SearchById.this, "网络异常!", Toast.LENGTH_SHORT).show();
				}
			}
	    }
	};
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        // The menu is registered on a ListView, which supplies AdapterContextMenuInfo carrying the
        // pressed row's position.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int p = info.position;
        switch(itemid)
        {
        case 1:
        	TaoBaoGoods taobao = totalgoods.get(p);
        	// Duplicates are detected by num_iid, so an item already stored is not inserted a
        	// second time.
        	if(dao.getCountByNumId(taobao.getNum_iid()) > 0){
        		Toast.makeText(this,"已经收藏过!", Toast.LENGTH_SHORT).show();
        	}else{
        		dao.InsertTaoBao(taobao,"0");
        		Toast.makeText(this,"收藏成功!", Toast.LENGTH_SHORT).show();
        	}
        	break;        
        }
        // The superclass result is returned for every item, including the handled case 1.
        return super.onContextItemSelected(item);
    }

}
