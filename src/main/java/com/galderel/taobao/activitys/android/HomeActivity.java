/*
 * Home tab screen: an auto-advancing ad banner with page dots, a keyword search box, and a fixed
 * list of categories that each open another screen. The banner content comes from the "AD" intent
 * extra, which is parsed into ads. One page view is inflated per ad into listViews, so both lists
 * share the same index. Each page's picture is read from a local file when one exists, or
 * otherwise downloaded on a worker thread and handed back through handler. The same handler drives
 * the automatic slide, which starts and stops with the activity's lifecycle and with touches on
 * the banner.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fentezo.wuzhitao.adapter.HomeAdapter;
import com.fentezo.wuzhitao.adapter.MyADAdapter;
import com.fentezo.wuzhitao.model.AD;
import com.fentezo.wuzhitao.net.PictureNetWork;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.UIHelper;
import com.fentezo.wuzhitao.util.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends Activity
{
	
	private ViewPager vAdviewPager;
	private LinearLayout vDot_layout;
	/**
	 * One dot per ad, created in showViewpager; onPageSelected indexes it by page position, so its
	 * length must match the number of pages.
	 */
	private ImageView[] dots;
	private ListView vCategory;
	private EditText vInputKey;
	private Button vSearch;
	/**
	 * Inflated banner pages, where index i belongs to ads.get(i); getOriginalPic and handler look
	 * up a page by that index.
	 */
	private List<View> listViews = new ArrayList<View>();
	private List<AD> ads = new ArrayList<AD>();
	private FrameLayout vVpLayout;
	/**
	 * names and imgs are parallel arrays: init pairs names[i] with imgs[i], so both must have the
	 * same length, and the category click handler depends on this order.
	 */
	String[] names = new String[]{"潮流女装", "时尚男装", "淘宝大全", "品牌商品", "礼品搜索", "条码淘宝", "输id搜索"};
	int[] imgs = new int[]{R.drawable.nvzhuang, R.drawable.nanzhuang, R.drawable.main_tbdq, R.drawable.main_ppsp, R.drawable.main_lpss, R.drawable.main_tmtb, R.drawable.main_idss};
	List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();
	private Timer timer;
	private int imageWidth = 200;
	private String query_ad = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		vAdviewPager = (ViewPager)findViewById(R.id.vp);
		vDot_layout = (LinearLayout)findViewById(R.id.adddot);
		vCategory = (ListView)findViewById(R.id.lv);
		vInputKey = (EditText)findViewById(R.id.keyWordAutoCompleteTextView);
		vSearch = (Button)findViewById(R.id.searchImageButton);
		vVpLayout = (FrameLayout)findViewById(R.id.vplayout);
		this.configActions();
		// The ad JSON must be parsed before showViewpager builds one dot and one page per ad.
		query_ad = getIntent().getStringExtra("AD");
		ads = getMaps(query_ad);
		showViewpager();
		this.init();
		Display display = getWindowManager().getDefaultDisplay();
		int screenwidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Compares pixel area against 384000, which lowers the picture width sent in category
		// URLs: a 480 x 320 screen gives 153600 and uses 100, while an 800 x 480 screen keeps 200.
		if((screenwidth * screenHeight) < (800 * 480)){
			imageWidth = 100;
		}
		// Banner height is 7/16 of the screen width in integer math: a 480-pixel width gives 210,
		// and 720 gives 315.
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, screenwidth * 7 /16);
		vVpLayout.setLayoutParams(ll);
	}
	
	/**
	 * Builds one map per category with "Name" and "Img" keys for HomeAdapter; a second call would
	 * append duplicate entries to maps.
	 */
	private void init(){
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Name", names[i]);
			map.put("Img", imgs[i]);
			maps.add(map);
		}
		HomeAdapter adapter = new HomeAdapter(maps, this);
		vCategory.setAdapter(adapter);
	}
	
	private void configActions(){
		vAdviewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Dragging stops the automatic slide, and lifting the finger restarts its 3-second
				// delay; returning false leaves the touch to ViewPager, so swiping still works.
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					startAutoSlide();
					break;
				case MotionEvent.ACTION_MOVE:
					cancelAutoSlide();
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		vAdviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Leaves only the selected page's dot marked, then loads that page's picture as
				// the page comes into view.
				for (int i = 0; i < dots.length; i++) {
					dots[position].setImageResource(R.drawable.selectedflag);
					if (position != i) {
						dots[i].setImageResource(R.drawable.unselectedflag);
					}
				}
				getOriginalPic("http://www.store.example/mobilebase"+ads.get(position).getImgPath(), position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		vSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a toast instead of searching; otherwise the
				// trimmed text is passed under the "KeyWorld" key.
				if("".equals(vInputKey.getText().toString().trim())){
					Toast.makeText(HomeActivity.this, "请输入要搜索的内容!", Toast.LENGTH_SHORT).show();
				}else{
					Intent i = new Intent(HomeActivity.this, SearchList.class);
					i.putExtra("KeyWorld", vInputKey.getText().toString().trim());
					startActivity(i);
				}
			}
		});
		
		vCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list position picks the action in the order of names. Positions 0 and 1 open
				// the same screen with a different "Sex" value and classification number, passing
				// a URL that ends in an empty pageN value. Position 6 shows a dialog instead of
				// opening a screen.
				switch (arg2) {
				case 0:
					Intent i1 = new Intent(HomeActivity.this, PuBuLiuActivity.class);
					i1.putExtra("Sex", "0");
					i1.putExtra("Url", "http://www.store.example/mobilebase/Commoditylistshow_getClassificationbyCommoditylistshow.action?classification=1&&width="+imageWidth+"&pageN=");
					startActivity(i1);
					break;
				case 1:
					Intent i2 = new Intent(HomeActivity.this, PuBuLiuActivity.class);
					i2.putExtra("Sex", "1");
					i2.putExtra("Url", "http://www.store.example/mobilebase/Commoditylistshow_getClassificationbyCommoditylistshow.action?classification=2&&width="+imageWidth+"&pageN=");
					startActivity(i2);
					break;
				case 2:
					Intent i3 = new Intent(HomeActivity.this, TaoBaoAll.class);
					startActivity(i3);
					break;
				case 3:
					Intent i4 = new Intent(HomeActivity.this, BrandGoods.class);
					startActivity(i4);
					break;
				case 4:
					Intent i5 = new Intent(HomeActivity.this, GiftCategory.class);
					startActivity(i5);
					break;
				case 5:
					Intent i6 = new Intent(HomeActivity.this, CaptureActivity.class);
					startActivity(i6);
					break;
				case 6:
					UIHelper.SearchMsgBox(HomeActivity.this);
					break;
				default:
					break;
				}
			}
		});
		
	}
	
	/**
	 * Reads the "adInfo" string and has Gson turn it into AD objects; if any step throws, the
	 * exception is printed and the empty list is returned, leaving the banner with no pages or
	 * dots.
	 */
	@SuppressWarnings("unchecked")
	private List<AD> getMaps(String query_ad){
		List<AD> maps = new ArrayList<AD>();
		try{
			JSONObject json = new JSONObject(query_ad);
			String adInfo = json.getString("adInfo");
			Type listType = new TypeToken<LinkedList<AD>>(){}.getType();
			Gson gson = new Gson();
			maps = gson.fromJson(adInfo, listType);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return maps;
	}
	
	/**
	 * Rebuilds the page list with one fresh view per ad and loads the first picture right away;
	 * later pictures load from onPageSelected.
	 */
	private void pageswitch() {
		// 将要分页显示的View装入数组中
		listViews.clear();
		for (int i = 0; i < ads.size(); i++) {
			listViews.add(addView());
		}
		vAdviewPager.setAdapter(new MyADAdapter(listViews, this, ads));
		if (!ads.isEmpty()) {
			getOriginalPic("http://www.store.example/mobilebase"+ads.get(0).getImgPath(), 0);
		}
	}
	
	private View addView() {
		return LayoutInflater.from(this).inflate(R.layout.item_pic, null);
	}
	
	/**
	 * The cache file name comes from Util.bitmapname(url) under Constant.PATH. A cached file is
	 * decoded and shown on the calling thread. On a miss, the picture is downloaded on a new
	 * thread, and the bitmap and page index go to handler with what 1, because views may only be
	 * changed on the UI thread.
	 */
	private void getOriginalPic(final String url, final int position) {
		File hasImg = new File(Constant.PATH+Util.bitmapname(url));
		if(hasImg.exists()){
			Bitmap bitmap = Util.getBitmap(Constant.PATH+Util.bitmapname(url));
			View view = listViews.get(position);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
			progressBar.setVisibility(View.GONE);
			ImageView imgview = (ImageView) view.findViewById(R.id.pic);
			imgview.setImageBitmap(bitmap);
		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = PictureNetWork.loadImg(url);
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = position;
					message.obj = bitmap;
					handler.sendMessage(message);
				}
			}).start();
		}
	}
	
	/**
	 * Created while the activity is built, so it runs on the UI thread. For what 1, it hides the
	 * page's progress bar and shows the picture, leaving the page empty if the download returned
	 * null. For what 2, it advances one page and wraps after the last: with 3 pages, page 2 goes
	 * to 0.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				int position = msg.arg1;
				Bitmap bitmap = (Bitmap) msg.obj;
				View view = listViews.get(position);
				ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
				progressBar.setVisibility(View.GONE);
				if (bitmap != null) {
					ImageView imgview = (ImageView) view.findViewById(R.id.pic);
					imgview.setImageBitmap(bitmap);
				} 
			}else if(msg.what == 2){
				int currentItem = vAdviewPager.getCurrentItem();
				if((currentItem + 1) >= listViews.size()){
					vAdviewPager.setCurrentItem(0);
				}else{
					vAdviewPager.setCurrentItem((currentItem + 1));
				}
			}
		}

	};
	
	/**
	 * Adds one dot per ad to the dot row, marking the first as selected to match the initial page,
	 * then builds the pages.
	 */
	private void showViewpager(){
		dots = new ImageView[ads.size()];
		for (int i = 0; i < ads.size(); i++) {
			ImageView imageView = new ImageView(this);
			dots[i] = imageView;
			if (i == 0)
				dots[i].setImageResource(R.drawable.selectedflag);
			else
				dots[i].setImageResource(R.drawable.unselectedflag);
			vDot_layout.addView(imageView);
		}
		pageswitch();
	}
	
	/**
	 * Cancels any running slide first, so only one timer and one repeating runnable exist; the
	 * timer fires once after 3 seconds and posts runnable.
	 */
	private void startAutoSlide() {
		cancelAutoSlide();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(runnable);
			}
		}, 3000);
	}
	
	private void cancelAutoSlide() {
		if (null != timer) {
			timer.cancel();
			handler.removeCallbacks(runnable);
		}
	}
	
	//开启轮询
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Asks handler to advance one page, then schedules itself again 3 seconds later; the
			// chain ends only when cancelAutoSlide removes it.
			Message message = handler.obtainMessage();
			message.what = 2;
			handler.sendMessage(message);
			handler.postDelayed(runnable, 3000);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		startAutoSlide();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		cancelAutoSlide();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		cancelAutoSlide();
	}

}
