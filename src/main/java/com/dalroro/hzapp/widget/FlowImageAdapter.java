/*
 * Feeds a gallery list one full-width image per ImageContentBean, using its big-image URL. The
 * constructor sets up the image loader and records the screen width. getView reuses rows through a
 * HolderView kept as the view tag, then passes each row's URL to loadImage. loadImage shows a
 * locally available bitmap at once. Otherwise it shows the fault image under a visible progress
 * bar, and the loader's callback swaps in the fetched bitmap if the view still carries that URL.
 */
package com.dalroro.hzapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.ImageContentBean;
import com.dalroro.hzapp.utils.LocalFinalValues;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowImageAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<ImageContentBean> list;
    private final Context context;
    private int xmlLayoutId;
    private int imageId;
    private int pbarId;
    private int layoutId;

    private AsyncImageLoader imageLoader;

    private int imageH;
    private int imageW;

    /**
     * Keyed by list position, so a position bound again replaces its earlier entry. The weak
     * references let displayed bitmaps be garbage-collected, so an entry may later yield null.
     */
    private final Map<Integer, WeakReference<Bitmap>> bitmapMap = new HashMap<Integer, WeakReference<Bitmap>>();

    public FlowImageAdapter(Activity act, List<ImageContentBean> list)
    {
        this.context = act;
        this.list = list;
        // A null list becomes an empty one, so getCount returns zero instead of throwing.
        if (this.list == null)
        {
            this.list = new ArrayList<ImageContentBean>();
        }
        imageLoader = AsyncImageLoader.getInstance(this.context);
        imageLoader.setImagesDir(LocalFinalValues.IMAGESDIRROOT, "http://app.example/pictures/hyt/",
                LocalFinalValues.CONFDATAPATH);
        // These loader settings are applied to the getInstance result every time an adapter is
        // constructed.
        imageLoader.setMaximumPoolSize(3);

        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The screen's size in pixels, so a 720-pixel-wide screen gives imageW 720 at any density.
        // Only imageW is used for resizing.
        imageH = dm.heightPixels;
        imageW = dm.widthPixels;

        mInflater = LayoutInflater.from(this.context);
        xmlLayoutId = R.layout.gallery_photo_big_item;
        imageId = R.id.coverFlowImage;
        pbarId = R.id.coverFlowBar;
        layoutId = R.id.coverFlowLayout;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        // Rows are inflated only when no recycled view is given. The holder stored as the tag
        // spares repeated findViewById calls on reuse.
        if (convertView == null)
        {
            convertView = mInflater.inflate(xmlLayoutId, null);
            holder = new HolderView();
            holder.imageView = (ImageView) convertView.findViewById(imageId);
            holder.pbar = (ProgressBar) convertView.findViewById(pbarId);

            convertView.setTag(holder);
        } else
        {
            holder = (HolderView) convertView.getTag();
        }

        // The position must lie within the list, since getItem calls list.get directly.
        final Object obj = getItem(position);
        if (obj != null && obj instanceof ImageContentBean)
        {
            ImageContentBean pb = (ImageContentBean) obj;
            // Items that are not beans are skipped, so a recycled view keeps whatever image it
            // showed before.
            loadImage(pb.getBigImage(), holder.imageView, holder.pbar, position);
        }
        return convertView;
    }

    private static class HolderView
    {
        private ImageView imageView;
        private ProgressBar pbar;
    }

    private void loadImage(String imageUrl, final ImageView imgeView, final ProgressBar pbar, final int position)
    {
        // The URL tag marks the view's current binding. The callback compares against it because a
        // recycled view can be rebound before an earlier load finishes.
        imgeView.setTag(imageUrl);
        if (!TextUtils.isEmpty(imageUrl))
        {
            final ProgressBar vbar = pbar;
            // A non-null return is displayed right away below. A null return means the image
            // arrives, if at all, through imageLoaded.
            Bitmap bitmap = imageLoader.loadBitmapSyncLocal(context, imageUrl, 1,
                    new AsyncImageLoader.OnSetImageCallback<Bitmap>()
                    {

                        @Override
                        public void imageLoaded(Bitmap bitmap, String imageUrl)
                        {
                            // A failed load leaves the fault image in place but still hides the
                            // progress bar. A view since bound to another URL is left as it is.
                            if (!imageUrl.equals(imgeView.getTag()))
                            {
                                return;
                            }
                            if (bitmap != null)
                            {
                                Bitmap bm = resizeImage(bitmap);
                                // Records under the position captured when the view was bound, not
                                // the view's current one.
                                bitmapMap.put(position, new WeakReference<Bitmap>(bm));
                                imgeView.setImageBitmap(bm);
                            }
                            if (vbar != null)
                            {
                                vbar.setVisibility(View.GONE);
                            }
                        }
                    });
            if (bitmap != null)
            {
                if (vbar != null)
                    vbar.setVisibility(View.GONE);
                bitmap = resizeImage(bitmap);
                bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
                imgeView.setImageBitmap(bitmap);
            } else
            {
                // Until the callback runs, the fault image stays shown with the progress bar
                // visible.
                if (pbar != null)
                    pbar.setVisibility(View.VISIBLE);
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.fault_photo)).getBitmap();
                bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
                imgeView.setImageBitmap(bitmap);
            }
        } else
        {
            // A null or empty URL skips loading entirely, showing the fault image with no progress
            // bar.
            if (pbar != null)
                pbar.setVisibility(View.GONE);
            Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.fault_photo)).getBitmap();
            bitmapMap.put(position, new WeakReference<Bitmap>(bitmap));
            imgeView.setImageBitmap(bitmap);
        }
    }

    /**
     * Scales to the screen width while keeping the aspect ratio. For example, a 400x300 bitmap
     * with imageW 720 gives newHeight 720*300/400 = 540 and both scales 1.8, so the result is
     * 720x540. Integer division truncates newHeight, so the vertical scale can fall slightly below
     * the horizontal one.
     */
    Bitmap resizeImage(Bitmap bitmap)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 设置想要的大小
        int newWidth = imageW;
        int newHeight = imageW * height / width;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }
}
