/*
 * Shows one goods tile: an image stretched to a fixed width and height, with a small price label
 * over its bottom-right corner. The picture comes from the tag's URL. It is first looked up as a
 * file under Constant.PATH named by Util.bitmapname. Otherwise a background thread downloads it,
 * writes it to that file, and sets it on the image view from the UI thread. recycle clears the
 * image and frees a downloaded bitmap, after which Reload loads it again. Row, column, top and
 * bottom indexes and a Handler are stored for callers to read back.
 */
package com.fentezo.wuzhitao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.FlowTag;
import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.SaveFile;
import com.fentezo.wuzhitao.util.Util;
import com.galderel.taobao.activitys.android.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class FlowView extends RelativeLayout implements  View.OnLongClickListener,View.OnClickListener {

	private FlowTag flowTag;
	private TaoBaoGoods taobao;
	private ImageView img;	
	/**
	 * Only the download threads assign this, from their background thread. The cached-file path in
	 * LoadImage and Reload sets the image view directly and leaves this field unchanged.
	 */
	public Bitmap bitmap;	
	private Context context;
	/**
	 * Stored for callers; nothing in this class reads them.
	 */
	private int bottomIndex,topIndex;
	private int width,height;
	
	public int getTopIndex() {
		return topIndex;
	}

	public void setTopIndex(int topIndex) {
		this.topIndex = topIndex;
	}

	public int getBottomIndex() {
		return bottomIndex;
	}

	public void setBottomIndex(int bottomIndex) {
		this.bottomIndex = bottomIndex;
	}

	public FlowView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		Init();
	}
	public FlowView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		Init();
	}
	public FlowView(Context context) {
		super(context);
		this.context=context;
		Init();
	}

	/**
	 * This is the only constructor that sets the size and the goods, and it must assign them
	 * before Init, which reads them. The other constructors leave width and height at 0, so their
	 * image gets 0 by 0 layout params.
	 */
	public FlowView(Context context, int width ,int height,TaoBaoGoods taobao) {
		super(context);
		this.context = context;
		this.width=width;
		this.height=height;
		this.taobao=taobao;
		Init();
	}
	
	private void Init() {
		setBackgroundColor(getResources().getColor(R.color.pressed));
		setOnClickListener(this);
		LayoutParams params1= new LayoutParams(width, height);
		img=new ImageView(context);
		img.setLayoutParams(params1);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(img);
		TextView priText=new TextView(context);
		LayoutParams params2=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These two rules pin the label to the tile's bottom-right corner, and it draws over the
		// image because it is added after it.
		params2.addRule(ALIGN_PARENT_BOTTOM);
		params2.addRule(ALIGN_PARENT_RIGHT);
		priText.setLayoutParams(params2);
		priText.setTextColor(Color.WHITE);
		priText.setBackgroundColor(getResources().getColor(R.color.halfblack));
		priText.setTextSize(10);
		// Only the goods constructor sets taobao; the others show no price.
		if(taobao!=null){
			priText.setText("￥"+taobao.getPrice());
		}
		addView(priText);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	
	@Override
	public boolean onLongClick(View v) {

		
		return true;
	}
	@Override
	public void onClick(View v) {

	}

	/**
	 * Does nothing until setFlowTag has been called. A file already at the cache path is decoded
	 * on the calling thread; otherwise a LoadImageThread downloads the picture.
	 */
	public void LoadImage(){
		if(getFlowTag()!=null){
			File file = new File(Constant.PATH+Util.bitmapname(flowTag.getPicUrl()));
			if(file.exists()){
				img.setImageBitmap(Util.getBitmap(Constant.PATH+Util.bitmapname(flowTag.getPicUrl())));
			}else{
				new LoadImageThread().start();
			}
		}		
	}
	/**
	 * Acts only when no downloaded bitmap is held, for example after recycle. It repeats
	 * LoadImage's lookup but downloads with ReloadImageThread.
	 */
	public void Reload(){
		if(bitmap==null){
			if(getFlowTag()!=null){
				File file = new File(Constant.PATH+Util.bitmapname(flowTag.getPicUrl()));
				if(file.exists()){
					img.setImageBitmap(Util.getBitmap(Constant.PATH+Util.bitmapname(flowTag.getPicUrl())));
				}else{
					new ReloadImageThread().start();
				}
			}
		}
	}
	
	
	/**
	 * Clears the view first, so it no longer draws the bitmap once it is recycled. A bitmap
	 * decoded from the cache file is not held in the field, so it is not recycled here.
	 */
	public void recycle(){
		img.setImageBitmap(null);
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
			bitmap=null;
		}
	}
	
	/**
	 * Runs off the UI thread. The context must be an Activity, because the result is posted back
	 * with runOnUiThread.
	 */
	class LoadImageThread extends Thread{
		@Override
		public void run() {
			if(flowTag!=null){
				URLConnection conn=null;
				try {
					URL url=new URL(flowTag.getPicUrl());
					conn=url.openConnection();
				    // Ten seconds to connect. A malformed URL or a failed connection prints the
				    // trace and ends the thread with no image shown.
				    conn.setConnectTimeout(10000);
					conn.connect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				InputStream is =null;
				try {
					is = conn.getInputStream();			
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					try {
						// Runs even when getInputStream failed. decodeStream returns null for a
						// null stream, and the UI callback below then skips setting the image.
						bitmap=BitmapFactory.decodeStream(is);
						SaveFile.saveFile(Constant.PATH, Util.bitmapname(flowTag.getPicUrl()), bitmap);
						if(is!=null){
						   is.close();
						}						
					} catch (IOException e) {
						e.printStackTrace();
					}
				}		
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bitmap!=null){
							img.setImageBitmap(bitmap);
						}
					}
				});
			}
		 }	 
    } 
	
	/**
	 * Same as LoadImageThread with a 5-second connect timeout.
	 */
	class ReloadImageThread extends Thread{
		@Override
		public void run() {
			if(flowTag!=null){
				URLConnection conn=null;
				try {
					URL url=new URL(flowTag.getPicUrl());
					conn=url.openConnection();
					conn.setConnectTimeout(5000);
					conn.connect();
				} catch (MalformedURLException e) {
					e.printStackTrace();
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
				InputStream is = null;
				try {
					is = conn.getInputStream();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Decoding, saving and closing run one after another here, not in a finally block,
				// and a null stream again decodes to a null bitmap.
				bitmap=BitmapFactory.decodeStream(is);
				SaveFile.saveFile(Constant.PATH, Util.bitmapname(flowTag.getPicUrl()), bitmap);
				try {
					if(is!=null){
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bitmap!=null){
							img.setImageBitmap(bitmap);
						}
					}
				});
			}
		 }	 
   } 
	
	public FlowTag getFlowTag() {
		return flowTag;
	}
	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}
	private int columnIndex;
	public int getColumnIndex() {
		return columnIndex;
	}
	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	private int rowIndex;
	public int getRowIndex() {
		return rowIndex;
	}
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}
	private Handler viewHandler;
	public Handler getViewHandler() {
		return viewHandler;
	}
	/**
	 * Returns this, so the handler can be set in a chained call right after construction.
	 */
	public FlowView setViewHandler(Handler viewHandler) {
		this.viewHandler = viewHandler;
		return this;
	}

	
}
