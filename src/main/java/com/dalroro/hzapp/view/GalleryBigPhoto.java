/*
 * Displays a full-screen gallery of ImageContentBean items passed under SERIALIZABLE_KEY, starting
 * at POSITION_KEY. A CoverFlow shows the large images, and a sliding Panel holds a one-column
 * GridView of the same list; tapping an entry there selects the matching CoverFlow item. currBean
 * holds the current image and is updated by the selection listener. The share and download buttons
 * use it to look the image up in ImagesDao, so they work only after that image has been stored
 * there. Opening the panel hides the top bar, and closing it shows the bar again.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.view.adapter.GalleryAdapter;
import com.dalroro.hzapp.widget.CoverFlow;
import com.dalroro.hzapp.widget.FlowImageAdapter;
import com.dalroro.hzapp.widget.Panel;
import com.dalroro.hzapp.widget.Panel.OnPanelListener;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class GalleryBigPhoto extends Activity implements OnClickListener {
	private static final int GONE = View.GONE;
	private static final int VISIBLE = View.VISIBLE;

	/**
	 * Extra keys that callers must use when starting this activity.
	 */
	public static String SERIALIZABLE_KEY = "serializable";
	public static String POSITION_KEY = "position";

	private Context context;

	private int totalImgeNum = 0;
	private Serializable serializable;
	/**
	 * Shared between the CoverFlow selection listener, which updates it, and onClick, which reads
	 * it; while it is null both action buttons do nothing.
	 */
	private ImageContentBean currBean;

	private TextView titleTxt;

	private Panel panel;
	private CoverFlow coverFlow;

	private RelativeLayout topLayout;

	private TextView statusText;
	/**
	 * Stays 0 when the intent has no extras or no POSITION_KEY, since getInt returns 0 for a
	 * missing key.
	 */
	private int position = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_photo_big);

		context = this;
		initComp();

	}

	void initComp() {
		topLayout = (RelativeLayout) findViewById(R.id.topLayout2);
		topLayout.setVisibility(VISIBLE);

		ImageButton backBtn = (ImageButton) findViewById(R.id.leftBtn);

		backBtn.setOnClickListener(this);

		titleTxt = (TextView) findViewById(R.id.titleTxt);
		titleTxt.setText("");

		ImageButton shareBtn = (ImageButton) findViewById(R.id.rightBtn);
		shareBtn.setOnClickListener(this);

		ImageButton downBtn = (ImageButton) findViewById(R.id.rightBtn2);
		downBtn.setOnClickListener(this);

		Bundle bundle = this.getIntent().getExtras();

		if (null != bundle) {
			serializable = bundle.getSerializable(SERIALIZABLE_KEY);
			position = bundle.getInt(POSITION_KEY);
		}

		if (serializable == null) {
			ToastUtils.showMessage(this, "没有大图片信息!");
			// finish does not return, so the else branch below is what keeps the rest of the setup
			// from running without data.
			finish();
		} else {

			@SuppressWarnings("unchecked")
			List<ImageContentBean> list = (List<ImageContentBean>) serializable;
			this.totalImgeNum = list.size();
			// The counter starts at "1/N" whatever the start position is, until the selection
			// listener rewrites it.
			titleTxt.setText("1" + "/" + totalImgeNum);

			FlowImageAdapter imageAdapter = new FlowImageAdapter(this, list);

			statusText = (TextView) findViewById(R.id.statusText);
			coverFlow = (CoverFlow) findViewById(R.id.coverflow);
			coverFlow.setAdapter(imageAdapter);
			setupListeners(coverFlow);
			coverFlow.setSelection(position, true);

			// currBean starts as item 0, not the item at position; the selection listener replaces
			// it once it reports a selection.
			Object obj = coverFlow.getAdapter().getItem(0);
			if (obj != null) {
				currBean = (ImageContentBean) obj;
			}

			panel = (Panel) findViewById(R.id.rightPanel);
			panel.setOpen(false, true);
			panel.setOnPanelListener(new OnPanelListener() {

				@Override
				public void onPanelOpened(Panel panel) {
					topLayout.setVisibility(GONE);

				}

				@Override
				public void onPanelClosed(Panel panel) {
					topLayout.setVisibility(VISIBLE);

				}
			});

			GridView panelContent = (GridView) panel.getContent();
			// One column, so the panel shows the images as a vertical strip.
			panelContent.setNumColumns(1);

			GalleryAdapter gAdapter = new GalleryAdapter(context, list);
			panelContent.setAdapter(gAdapter);
			panelContent.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Both adapters are built from the same list, so a grid position maps directly
					// to the same CoverFlow position.
					coverFlow.setSelection(position);
				}
			});

		}

	}

	private void setupListeners(CoverFlow mCoverFlow) {
		mCoverFlow.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}

		});

		mCoverFlow.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				Object obj = parent.getAdapter().getItem(position);
				// Anything that is not an ImageContentBean leaves currBean and both labels
				// unchanged.
				if (obj != null && obj instanceof ImageContentBean) {
					currBean = (ImageContentBean) obj;
					statusText.setText(currBean.txt);
					// The counter is 1-based: position 0 of 5 images shows "1/5", and position 4
					// shows "5/5".
					titleTxt.setText((position + 1) + "/" + totalImgeNum);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.leftBtn) {
			this.finish();
		} else if (id == R.id.rightBtn) {
			if (currBean != null) {
				ImagesDao imgDao = new ImagesDao(context);
				// The big image is looked up by its key in the local image store; a failed lookup
				// means it has not been stored yet, so a toast is shown instead.
				Result<ImagesBean> res = imgDao.getImage(currBean.getBigImage());
				boolean getSuccess = res.isSuccess();
				if (getSuccess) {
					ImagesBean imgBean = res.getRecord();
					this.SharePhoto(imgBean.getPath(), currBean.txt,this);
				} else {
					ToastUtils.showMessage(context,"图片还未加载完成,分享功能暂时不能用");
				}
			}

		} else if (id == R.id.rightBtn2) {
			if (currBean != null) {
				ImagesDao imgDao = new ImagesDao(context);
				Result<ImagesBean> res = imgDao.getImage(currBean.getBigImage());
				boolean getSuccess = res.isSuccess();
				if (getSuccess) {
					ImagesBean imgBean = res.getRecord();

					 String opath = imgBean.getPath();
					 // The last path segment becomes the file name, so ".../cache/abc.jpg" is
					 // copied as "abc.jpg" into the fixed target directory.
					 String[] fileName=opath.split("/");
					 String newPath="/mnt/sdcard/hzapp/"+fileName[fileName.length-1];
					 
					 File nFile=new File("/mnt/sdcard/hzapp/");
					 // mkdir creates only the last directory of the path; its parents must already
					 // exist for the copy to succeed.
					 if(!nFile.exists()){
						 nFile.mkdir();
					 }
					 
					 // The copy's boolean result alone decides which toast is shown.
					 boolean ret = FeaturesUtils.copyFile(new File(opath),new File(newPath));
					 if(ret){
						 ToastUtils.showMessage(context,"图片下载 成功!");
					 }else {
						 ToastUtils.showMessage(context,"图片下载失败!");
					 }
				} else {
					 ToastUtils.showMessage(context,"图片未加载完成,暂时不能下载图片!");
				}
			}
		}
	}

	/**
	 * Sends the image as a file Uri in EXTRA_STREAM, typed image/jpeg, with the caption in
	 * EXTRA_TEXT. The chooser is titled with the given activity's title.
	 */
	private void SharePhoto(String photoUri,String content,Activity activity){
		Intent shareIntent=new Intent(Intent.ACTION_SEND);  
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoUri)));  
		shareIntent.setType("image/jpeg");  
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		startActivity(Intent.createChooser(shareIntent, activity.getTitle())); 

	}


}
