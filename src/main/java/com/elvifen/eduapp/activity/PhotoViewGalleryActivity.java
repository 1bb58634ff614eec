/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the intent, with a
 * "current/total" page label and a save action for the visible image. onCreate inflates one page
 * view per URL into mViews before attaching MyAdapter, which reuses those views by position,
 * rewrites each URL's file name and loads it into a DragImageView through setImageUrl. The label
 * is set once by init after the starting page is chosen and is then kept current by
 * onPageSelected. save and instantiateItem share the same file-name prefix rule followed by
 * SystemUtils.dealUrl, so the saved file and the displayed page come from the same address.
 */
package com.elvifen.eduapp.activity;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.elvifen.eduapp.BaseActivity;
import com.elvifen.eduapp.R;
import com.elvifen.eduapp.ui.DragImageView;
import com.elvifen.eduapp.utils.AsyncImageLoader;
import com.elvifen.eduapp.utils.BitmapManager;
import com.elvifen.eduapp.utils.BitmapUtil;
import com.elvifen.eduapp.utils.Logger;
import com.elvifen.eduapp.utils.StringUtils;
import com.elvifen.eduapp.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *图片浏览界面
 */
public class PhotoViewGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Intent extra key under which the caller passes the serializable list of image URLs.
     */
    public static String URLS = "URLS";
    private ViewPager viewPager;
    private List<String> urls = new ArrayList<String>();
    private TextView pageTv;
    private int window_height;
    private int window_width;
    private Animation rotateAnimation;
    /**
     * Holds one inflated page per URL, all created up front in onCreate; the adapter adds and
     * removes these same instances rather than inflating new ones.
     */
    private List<View> mViews = new ArrayList<View>();
    private static int screenHeight;   //屏幕高度
    private ViewTreeObserver viewTreeObserver;
    /**
     * Status bar height in pixels, measured on the first global layout of any page and reused by
     * later pages; 0 means not yet measured.
     */
    private int state_height;   //状态栏高度
    private Drawable drawable = null;
    private BitmapManager bitmapManager = new BitmapManager();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view_gallery);

        WindowManager wm = this.getWindowManager();
        window_width = wm.getDefaultDisplay().getWidth();
        window_height = wm.getDefaultDisplay().getHeight();

        /* 设置旋转动画 */
        rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Rotates from 0 to -180 degrees about the view's centre in 100 ms at constant speed and
        // keeps the final angle because fillAfter is set.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);

        pageTv = (TextView) findViewById(R.id.page_tv);

        drawable = getResources().getDrawable(R.drawable.loading_0);       //获取本地默认图片

        // The list must be present, because its size drives the page-inflating loop and the label.
        urls = (List<String>) getIntent().getSerializableExtra(URLS);
        String myindex = getIntent().getStringExtra("myindex");

        viewPager = (ViewPager) findViewById(R.id.content);
        for (int i = 0; i < urls.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.photo_view_gallery_item, null);
            mViews.add(view);
        }
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        // The optional "myindex" extra picks the starting page, and it is applied before init so
        // the label starts there; for example, "2" with five URLs shows 3/5.
        if(!StringUtils.isNull(myindex)){
            viewPager.setCurrentItem(StringUtils.StrToInt(myindex));
        }

        init();

        inits();
    }


    /**
     * 下载保存数据逻辑
     */
    public void save(View view) {
        try{
            String fjlj = urls.get(viewPager.getCurrentItem());
            // The saved file is named after the current time in milliseconds plus .png.
            String fjmc = System.currentTimeMillis() + ".png";
            // Splits at the last slash: for a/b/mobile_source_x.png, oldPath is a/b/ and oldName
            // is mobile_source_x.png; with no slash m is -1, oldPath is empty and oldName is the
            // whole string, which is then left unchanged.
            int m = fjlj.lastIndexOf("/");
            String oldName = fjlj.substring(m + 1);
            String oldPath = fjlj.substring(0, m + 1);
            if (m >= 0) {
                // The longer mobile_source_ prefix must be tested first because it also starts
                // with m; swapping the branches would send it to the single-letter rule.
                if (oldName.startsWith("mobile_source_")) {
                    oldName = StringUtils.replaceStr(oldName, "mobile_source_", "");
                } else if (oldName.startsWith("m")) {
                    oldName = StringUtils.replaceStr(oldName, "m", "");
                }
            }
            fjlj = SystemUtils.dealUrl(oldPath + oldName);
            doweFIle(this, fjlj, fjmc, "下载");
        }catch (Exception e){
            // Any failure, such as an empty URL list, is only logged, so the save gives no visible
            // result.
            Logger.d(e);
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        int index = viewPager.getCurrentItem();
        pageTv.setText((index + 1) + "/" + urls.size());
    }

    /**
     * 初始化屏幕
     */
    private void inits() {
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // The window spans the full width and the full display height.
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        attrs.gravity = Gravity.CENTER;
        attrs.height = screenHeight;
        // The changed attributes take effect only once they are written back to the window.
        getWindow().setAttributes(attrs);
    }


    /**
     * 处理图片显示问题
     * @param ImgUrl
     * @param asyncImageLoader
     */
    public void setImageUrl(DragImageView scrollView,String ImgUrl,AsyncImageLoader asyncImageLoader){
        Bitmap bitmap;
        // The bundled loading image is shown first and stays when the URL is empty, when scaling
        // yields null, or when an error is caught.
        scrollView.setImageResource(R.drawable.loading_0);
        try{
            String imgPaths = SystemUtils.dealUrl(ImgUrl);
            scrollView.setTag(imgPaths);
            if(!StringUtils.isNull(imgPaths)) {
                bitmap = asyncImageLoader.loadImage(scrollView, imgPaths);
                // Whatever loadImage returns is scaled to the window's dimensions by
                // BitmapUtil.getBitmap before display.
                bitmap = BitmapUtil.getBitmap(bitmap, window_width, window_height);
                if (bitmap != null) {
                    scrollView.setImageBitmap(bitmap);
                }
            }
        }catch(OutOfMemoryError e){
            // OutOfMemoryError is an Error rather than an Exception, so it needs its own catch; in
            // both cases the failure is logged and the placeholder remains.
            Logger.d("===setImageUrl========"+e);
        }catch(Exception e){
            Logger.d(e);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {
        // index is zero-based, so the first page reads 1/n.
        pageTv.setText((index + 1) + "/" + urls.size());
    }

    /**
     * PagerAdapter
     */
    private class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count is the number of pre-inflated views, one per URL.
            return mViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View itemView = mViews.get(position);
            final DragImageView iv = (DragImageView) itemView.findViewById(R.id.image_iv);
            String newUrl = urls.get(position);
            int m = newUrl.lastIndexOf("/");
            String urlS = newUrl.substring(0,m+1);
            String urlE = newUrl.substring(m+1);
            // The rewrite only happens when the URL contains a slash; dealUrl is applied
            // afterwards inside setImageUrl.
            if(m >= 0){
                if(urlE.startsWith("mobile_source_")){
                    urlE = StringUtils.replaceStr(urlE,"mobile_source_","");
                }else if(urlE.startsWith("m")){
                    urlE = StringUtils.replaceStr(urlE,"m","");
                }
            }
            newUrl = urlS+urlE;
            iv.setmActivity(PhotoViewGalleryActivity.this);

            viewTreeObserver = iv.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                public void onGlobalLayout() {
                    // Only the first page to lay out measures the status bar; later pages reuse
                    // the stored value.
                    if(state_height == 0){
                        //获取状态栏高度
                        Rect frame = new Rect();
                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                        state_height = frame.top;
                    }
                    // The usable height excludes the status bar, for example a window height of
                    // 1920 with frame.top 72 gives 1848.
                    iv.setScreen_H(window_height - state_height);
                    iv.setScreen_W(window_width);
                    // Removing the listener makes the size setup run once per instantiation
                    // instead of on every layout pass.
                    iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
            com.orhanobut.logger.Logger.d(newUrl);
            // Each page gets its own AsyncImageLoader instance.
            setImageUrl(iv, newUrl, new AsyncImageLoader(PhotoViewGalleryActivity.this));

            ((ViewPager) container).addView(itemView,0);
            return mViews.get(position);
        }

    }

}
