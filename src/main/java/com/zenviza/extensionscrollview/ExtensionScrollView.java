/*
 * A ScrollView that, while scrolled to the top, turns vertical drags into resizing a header view
 * within a height range and scales an image inside it in proportion. setHeaderView must run first
 * to store both views and capture their current heights as the header maximum and the image's full
 * height. The touch handlers keep the finger's last Y, and each move at the top yields a delta for
 * measureHeaderView, which clamps the header height and then calls measureImageView. Until a
 * header is set, canNarrow and canEnlarge return false and the view scrolls normally.
 */
package com.zenviza.extensionscrollview;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

public class ExtensionScrollView extends ScrollView {
    private static String TAG = "ExtensionScrollView";

    //最小高度
    private int minHeight = 0;
    //最大高度
    private int maxHeight;
    //DownY坐标
    private float downYPoint = 0;
    private boolean mScalling = false;

    private View mHeadView;
    private ImageView mImageView;
    /**
     * Full image height, used both as the scale base and as the cap in measureImageView.
     */
    private int imgOriginalHeight;

    public ExtensionScrollView(Context context) {
        super(context);
    }

    public ExtensionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtensionScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ExtensionScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置扩展topView
     * @param headerView 头布局
     * @param imageView 图片控件
     */
    public void setHeaderView(View headerView, ImageView imageView){
        this.mHeadView = headerView;
        this.mImageView = imageView;
        // getHeight is zero before layout, so this must be called after both views have been laid
        // out; the check below only logs and does not stop bad values.
        imgOriginalHeight = imageView.getHeight();
        maxHeight = headerView.getHeight();
        Log.i(TAG, "图片高度"+imgOriginalHeight);
        Log.i(TAG, "头部高度"+maxHeight);
        if (maxHeight <= 0 || minHeight < 0 || minHeight >= maxHeight){
            Log.e(TAG, "高度参数错误");
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A child that takes the press keeps it from onTouchEvent, so the press is recorded here too.
        if (ev.getAction() == MotionEvent.ACTION_DOWN){
            downYPoint = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "用户离开屏幕");
                Log.i(TAG, "up Y == " + ev.getY());
                break;
            case MotionEvent.ACTION_DOWN:
                downYPoint = ev.getY();
                Log.i(TAG, "用户按下屏幕");
                Log.i(TAG, "down Y == " + downYPoint);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "onTouchEvent: getScrollY() == "+getScrollY());

                if (getScrollY() == 0){
                    // downYPoint is reset to the current Y each move, so distance is the step
                    // since the last event: down at 100 then a move to 130 gives 30, and a next
                    // move to 135 gives 5.
                    float distance = ev.getY() - downYPoint;
                    downYPoint = ev.getY();

                    Log.i(TAG, "用户有移动了"+distance);
                    Log.i(TAG, "当前是"+downYPoint);

                    if (distance < 0 && canNarrow()){
                        measureHeaderView(distance);
                        // Returning true consumes the move, so the ScrollView does not also scroll
                        // while the header resizes.
                        return true;
                    }else if (distance > 0 && canEnlarge()){
                        measureHeaderView(distance);
                        return true;
                    }
                }else {
                    // Keeping the last Y current while scrolled stops a large jump in distance
                    // when the view comes back to the top.
                    downYPoint = ev.getY();
                }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 判断是否可以缩小
     * @return boolean
     */
    private boolean canNarrow() {
        if (mHeadView != null && mHeadView.getHeight() > minHeight)
            return true;
        return false;
    }

    /**
     * 判断是否可以放大
     * @return boolean
     */
    private boolean canEnlarge() {
        if (mHeadView != null && mHeadView.getHeight() < maxHeight)
            return true;
        return false;
    }

    private void measureHeaderView(float distancePoint) {
        ViewGroup.LayoutParams headerLp = mHeadView.getLayoutParams();
        // The cast truncates toward zero: a 300 header with a distance of -20.6 becomes 280, which
        // is then kept within minHeight and maxHeight.
        headerLp.height = mHeadView.getHeight() + (int) distancePoint;

        if (headerLp.height < minHeight) {
            headerLp.height = minHeight;
        } else if (headerLp.height > maxHeight) {
            headerLp.height = maxHeight;
        } else if (headerLp.height < 0){
            headerLp.height = 0;
        }
        Log.i(TAG, "measureHeaderView: mHeaderView.height == "+headerLp.height);
        mHeadView.setLayoutParams(headerLp);
        measureImageView(headerLp.height);
    }

    private void measureImageView(int headerViewHeight){
        if (mImageView != null){
            //比例
            double multiple = headerViewHeight*1.0 / (maxHeight*1.0);
            ViewGroup.LayoutParams imgLp = mImageView.getLayoutParams();
            imgLp.height = (int) (imgOriginalHeight*multiple);
            Log.i(TAG, "measureHeaderView: 图像高度 == "+imgLp.height);
            if (imgLp.height > imgOriginalHeight){
                imgLp.height = imgOriginalHeight;
            }
            Log.i(TAG, "measureHeaderView: mImageView.height == "+imgLp.height);
            mImageView.setLayoutParams(imgLp);
        }

    }
}
