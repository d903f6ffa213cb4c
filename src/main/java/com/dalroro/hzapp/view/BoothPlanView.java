/*
 * Shows a zoomable venue map image whose key arrives as the "id" extra. setImages tries the local
 * image cache first (readCacheImg, then readBitMap decoding in RGB_565 with file-size-based
 * subsampling) and falls back to AsyncImageLoader. Both paths end in initBitmap, which stores the
 * decoded original in bitmap, picks a starting entry of scales that fits the screen width and
 * shows a scaled copy held in preBitmap. The two zoom listeners move curScaleIdx through the
 * fourteen-entry scales table, rebuild preBitmap from the untouched original and toggle the zoom
 * buttons at the table ends or at the MAXBITMAPSIZE pixel cap. bitmap and preBitmap are recycled
 * together in onDestroy.
 */
package com.dalroro.hzapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.dalroro.android.common.dao.ImagesDao;
import com.dalroro.android.common.imageloader.AsyncImageLoader;
import com.dalroro.android.common.imageloader.ImagesBean;
import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.android.common.utils.FeaturesUtils;
import com.dalroro.android.common.utils.Result;
import com.dalroro.android.common.view.MyImageView;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.utils.LocalFinalValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 会场分布图界面实现类
 *
 */
public class BoothPlanView extends BaseActivity {

    static final String tag = "--BoothPlanView--";

    /**
     * Created lazily on the first network load and reused on retry.
     */
    AsyncImageLoader asyncImageLoader;

    private Context context;

    /**
     * Used instead of this as the context handed to the image loader and to readBitMap.
     */
    private Activity topActivity;
    // 会场分布图路径
    private String boothURL;

    // 屏幕的宽度
    private int displayWidth;

    // 大小变化相关
    // 布局文件中的图片显示控件和缩放控件
    private MyImageView image;

    /**
     * The scales table below holds fourteen ratios with index 6 equal to 1, so the default
     * curScaleIdx shows the original size; both zoom listeners read and write curScaleIdx and keep
     * the buttons' enabled state in step with it.
     */
    ZoomControls zoom;
    // 图片大小变化比例
    private float[] scales = {
            0.3F, 0.4F, 0.5F, 0.6F, 0.7F, 0.8F, 1F, 1.5F, 1.8F, 2F, 2.3F, 2.5F,
            2.8F, 3F
    };
    // 当前比例
    private int curScaleIdx = 6;

    // 当前显示的缩放后的图片
    private Bitmap preBitmap;
    // 原始的bitmap
    private Bitmap bitmap;

    // 图片 允许的最大尺寸
    private static final int MAXBITMAPSIZE = 3 * 1024 * 1024;

    /**
     * Only read by dispatchTouchEvent; while true every touch is swallowed.
     */
    private boolean isloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booth_plan_view);
        context = this;
        topActivity = FeaturesUtils.getTopActivity(this);
        initUI();

    }

    private void initUI() {
        inLoading();
        showHeader(getString(R.string.boothPlanTitle));
        showBackBtn();
        final Bundle bundle = getIntent().getExtras();
        // Without extras there is no map key, so loading ends in the error state and no views are
        // set up.
        if (bundle == null) {
            loadingDone(false, DATA_LOAD_ERROR);
        } else {
            // The extra may be missing or empty; setImages then reports that no map exists.
            boothURL = bundle.getString("id");
            // 获得显示的宽度，根据它来确定最开始的缩放比例
            final DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            displayWidth = dm.widthPixels;
            // Must run before setImages, since a cache hit calls initBitmap synchronously and that
            // method uses zoom.
            initComponent();
            setImages(boothURL);
        }
    }

    private void initComponent() {
        image = (MyImageView) findViewById(R.id.imageView);
        zoom = (ZoomControls) findViewById(R.id.zoomControls1);
        // 初始化时没有任何图片，所以把缩放都设为可用
        zoom.setIsZoomInEnabled(true);
        zoom.setIsZoomOutEnabled(true);
        zoom.setVisibility(View.VISIBLE);
        // 实现放大的效果
        zoom.setOnZoomInClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any image has loaded, clicks do nothing.
                if (bitmap != null) {
                    // 获得原始图片的宽高
                    final int bmpWidth = bitmap.getWidth();
                    final int bmpHeight = bitmap.getHeight();
                    // 根据scale数组获得当前缩放比例
                    curScaleIdx++;
                    final int length = scales.length;
                    // Stepping past the last ratio is undone, so the index stays at 13 and only
                    // the button is disabled.
                    if (curScaleIdx >= length) {
                        curScaleIdx--;
                        zoom.setIsZoomInEnabled(false);
                    } else {
                        float scale = scales[curScaleIdx];
                        // 计算缩放以后图片的宽高
                        int scaleWidth = (int) (bmpWidth * scale);
                        int scaleHeight = (int) (bmpHeight * scale);
                        Log.v(tag, "scaleWidth:" + scaleWidth + " scaleHeight= " + scaleHeight);

                        int size = scaleWidth * scaleHeight;
                        // 如果是当前最大比例，缩放将被禁用
                        if (curScaleIdx >= length - 1) {
                            zoom.setIsZoomInEnabled(false);
                        }

                        // Scaled pixel count over the cap: nothing is built, the index steps back
                        // to the scale shown and zoom-in is turned off. For example, 2000x1500 at
                        // 1.5 gives 3000*2250 = 6,750,000 pixels, which exceeds 3,145,728.
                        if (size > MAXBITMAPSIZE) {
                            curScaleIdx--;
                            zoom.setIsZoomInEnabled(false);
                            zoom.setIsZoomOutEnabled(true);
                        } else {
                            // The previous scaled copy is recycled before a new one is allocated,
                            // so two scaled copies never coexist. The original bitmap is never
                            // recycled here, though at scale 1 the shown copy is the original itself.
                            if (preBitmap != null && preBitmap != bitmap && !preBitmap.isRecycled()) {
                                preBitmap.recycle();
                                preBitmap = null;
                            }
                            zoom.setIsZoomOutEnabled(true);
                            preBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
                            image.setImageBitmap(preBitmap);
                        }
                    }
                }
            }
        });
        // 实现缩小的效果
        zoom.setOnZoomOutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    // 获得原始图片的宽高
                    final int bmpWidth = bitmap.getWidth();
                    final int bmpHeight = bitmap.getHeight();
                    // 根据scale数组获得当前缩放比例
                    curScaleIdx--;
                    // Mirror of zoom-in: an index below 0 is restored and zoom-out is disabled.
                    if (curScaleIdx < 0) {
                        curScaleIdx++;
                        zoom.setIsZoomOutEnabled(false);
                    } else {
                        float scale = scales[curScaleIdx];
                        // 计算缩放以后图片的宽高
                        int scaleWidth = (int) (bmpWidth * scale);
                        int scaleHeight = (int) (bmpHeight * scale);
                        Log.v(tag, "scaleWidth:" + scaleWidth + " scaleHeight= " + scaleHeight);
                        // 如果是当前最小比例，缩放将被禁用
                        if (curScaleIdx <= 0) {
                            zoom.setIsZoomOutEnabled(false);
                        }

                        int size = scaleWidth * scaleHeight;
                        // 缩放后尺寸无效时禁止继续缩小
                        if (size <= 0) {
                            zoom.setIsZoomOutEnabled(false);
                            zoom.setIsZoomInEnabled(true);
                        } else {
                            // Same recycling rule as in zoom-in.
                            if (preBitmap != null && preBitmap != bitmap && !preBitmap.isRecycled()) {
                                preBitmap.recycle();
                                preBitmap = null;
                            }
                            zoom.setIsZoomInEnabled(true);
                            preBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
                            image.setImageBitmap(preBitmap);
                        }
                    }
                }
            }
        });
    }

    private void initBitmap(Bitmap map, ImageView imageView) {
        // The original is stored even when null or recycled; in that case nothing below runs and
        // the shown image is left as is.
        bitmap = map;
        if (bitmap != null && !bitmap.isRecycled() && imageView != null) {
            if (preBitmap != null && !preBitmap.isRecycled()) {
                preBitmap.recycle();
                preBitmap = null;
            }
            // 获得原始图片的宽高
            final int bmpWidth = bitmap.getWidth();
            final int bmpHeight = bitmap.getHeight();
            // 根据屏幕的宽度来确定图片初始的缩放比例
            float scale = (float) displayWidth / (float) bmpWidth;
            // The loop keeps the largest index whose ratio is not above scale; with 0.72 it passes
            // 0.3 to 0.7 and stops at 0.8, giving index 4 (0.7). A scale below 0.3 keeps index 0,
            // and one of 3 or more ends at 13.
            int tmpIdx = 0;
            final int len = scales.length;
            for (int i = 0; i < len; i++) {
                if (scale < scales[i]) {
                    break;

                } else if (scale == scales[i]) {
                    tmpIdx = i;
                    break;
                }
                tmpIdx = i;
            }
            curScaleIdx = tmpIdx;
            // At either end of the table the button that could not move further is disabled.
            if (curScaleIdx == (len - 1)) {
                zoom.setIsZoomInEnabled(false);
                zoom.setIsZoomOutEnabled(true);
            } else if (curScaleIdx == 0) {
                zoom.setIsZoomInEnabled(true);
                zoom.setIsZoomOutEnabled(false);
            } else {
                zoom.setIsZoomInEnabled(true);
                zoom.setIsZoomOutEnabled(true);
            }
            scale = scales[tmpIdx];
            // 计算缩放以后图片的宽高
            final int scaleHeight = (int) (bmpHeight * scale);
            final int scaleWidth = (int) (bmpWidth * scale);
            int size = scaleWidth * scaleHeight;
            // Unlike zoom-in, an over-cap or zero size only adjusts the buttons; the scaled copy
            // is still built at the chosen ratio.
            if (size > MAXBITMAPSIZE) {
                zoom.setIsZoomInEnabled(false);
            } else if (size <= 0) {
                zoom.setIsZoomOutEnabled(false);
            }
            preBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false);
            imageView.setImageBitmap(preBitmap);
        }
    }

    private void readNetWorkImg(String imageUrl, final ImageView imageView) {
        if (asyncImageLoader == null) {
            asyncImageLoader = AsyncImageLoader.getInstance(context);
        }
        // The cache location is reset on every call, before the URL check.
        asyncImageLoader.setImagesDir(LocalFinalValues.IMAGESDIRROOT, "http://app.example/hyt/", LocalFinalValues.CONFDATAPATH);
        if (!TextUtils.isEmpty(imageUrl)) {
            Log.v(tag, imageUrl);
            AsyncImageLoader.OnSetImageCallback<Bitmap> callBack = null;
            // Without a target view no callback is registered, so an asynchronous result is not
            // shown.
            if (imageView != null) {
                callBack = new AsyncImageLoader.OnSetImageCallback<Bitmap>() {

                    @Override
                    public void imageLoaded(Bitmap bitmap, String imageUrl) {
                        ImageView targetView = imageView;
                        if (bitmap != null) {
                            // The downloaded bitmap is replaced by a fresh decode from the cache
                            // when that succeeds, so the kept original goes through readBitMap's
                            // RGB_565 and subsampling settings; the downloaded copy is then
                            // recycled.
                            Result<Bitmap> result = readCacheImg(imageUrl, true);
                            if (result.isSuccess()) {
                                if (!bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                BoothPlanView.this.bitmap = result.getRecord();
                            } else {
                                BoothPlanView.this.bitmap = bitmap;
                            }
                            initBitmap(BoothPlanView.this.bitmap, targetView);
                            loadingDone(true, null);
                        } else {
                            loadingDone(false, "加载会场分布图失败!");
                        }
                    }
                };
            }
            // A non-null return is shown at once; with null, display is left to the callback.
            Bitmap bm = asyncImageLoader.loadBitmap(topActivity, imageUrl, 0, callBack);
            if (imageView != null) {
                imageView.setTag(imageUrl);
                if (bm != null) {
                    bitmap = bm;
                    initBitmap(bitmap, imageView);
                    loadingDone(true, null);
                }
            }
        }
    }

    /**
     * 读取缓存
     */
    Result<Bitmap> readCacheImg(String imageUrl, boolean needReturn) {
        // Starts as failure, so every unmet condition below returns an unsuccessful result.
        final Result<Bitmap> result = new Result<Bitmap>(false);
        // Without mounted external storage the cache is skipped entirely and setImages falls back
        // to the network.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final ImagesDao dao = new ImagesDao(this);
            final Result<ImagesBean> res = dao.getImage(imageUrl);
            if (res.isSuccess()) {
                final ImagesBean image = res.getRecord();
                if (image != null) {
                    final String path = image.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        // With needReturn false only the presence of the cached file is reported,
                        // without decoding.
                        if (needReturn) {
                            Bitmap bit = readBitMap(topActivity, path);
                            if (bit != null) {
                                // Side effect: a successful decode also replaces the activity's
                                // original bitmap field, before callers assign it themselves.
                                bitmap = bit;
                                result.setSuccess(true);
                                result.setRecord(bit);
                                // A failed read-time update is only logged; the result stays
                                // successful.
                                try {
                                    dao.updateReadTime(image.getId(),
                                            DateFormatUtils.formatDate(new Date()));
                                } catch (Exception e) {
                                    Log.e("ImageLoaderTask run", "updateReadTime Exception error", e);
                                }
                            }
                        } else {
                            result.setSuccess(true);
                        }

                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While isloading is true every touch returns handled and never reaches the views.
        return isloading ? true : super.dispatchTouchEvent(ev);
    }

    /**
     * 以最省内存的方式读取图片
     */
    private Bitmap readBitMap(Context context, String filename) {
        Bitmap bitmap = null;
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel, half of the default ARGB_8888.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        File file = new File(filename);
        if (file.exists()) {
            long length = file.length();
            // Here MAXBITMAPSIZE limits the file size in bytes, whereas the zoom code uses it as a
            // pixel count; files up to 3 MiB decode at full size.
            if (length > MAXBITMAPSIZE) {
                opt.inSampleSize = calculateSize(length);
            }
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(is, null, opt);
            } catch (Exception e) {
                Log.e("BoothPlanView", "readBitMap", e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                    }
                }
                System.gc();
            }
        }
        return bitmap;
    }

    /**
     * 根据文件大小返回需要压缩的比例
     */
    int calculateSize(long length) {
        // Maps byte length to a sample size: up to 1 MiB gives 1, up to 3 MiB gives 2, up to 5 MiB
        // gives 3, larger gives 5. readBitMap only calls it above 3 MiB, so it gets 3 or 5; e.g. a
        // 4 MiB file gives 3.
        return length <= 1024 * 1024 ? 1 : length > 1024 * 1024 && length <= 1024 * 1024 * 3 ? 2 :
                length > 1024 * 1024 * 3 && length <= 1024 * 1024 * 5 ? 3 : 5;
    }

    @Override
    public void onRetryClick(View view) {
        // Retry repeats the whole cache-then-network sequence.
        inLoading();
        setImages(boothURL);
    }

    private void setImages(String boothURL) {
        // Cache first: a hit decodes from disk and finishes loading without touching the network.
        if (!TextUtils.isEmpty(boothURL)) {
            Result<Bitmap> res = readCacheImg(boothURL, true);
            if (res.isSuccess()) {
                initBitmap(res.getRecord(), image);
                loadingDone(true, null);
            } else {
                readNetWorkImg(boothURL, image);
            }
        } else {
            loadingDone(false, "抱歉，暂无会场分布图");
        }
    }

    @Override
    protected void onDestroy() {
        // The original is recycled first; when preBitmap is the same object, its isRecycled check
        // then skips a second recycle.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (preBitmap != null && !preBitmap.isRecycled()) {
            preBitmap.recycle();
            preBitmap = null;
        }
        System.gc();
        super.onDestroy();
    }

}
