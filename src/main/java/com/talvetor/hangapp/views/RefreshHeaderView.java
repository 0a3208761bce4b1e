/*
 * A pull-to-refresh header for SmartRefreshLayout that shows and hides an inflated loader view
 * instead of drawing its own indicator. The constructor inflates the loader layout once and keeps
 * its llLoader child. onPullingDown shows the loader once the drag passes 200 pixels, onReleasing
 * hides it if the header is let go before it is fully pulled out, and onFinish hides it when the
 * refresh ends. mIsShowing keeps the show step from repeating while the library calls the drag
 * callback over and over. The remaining callbacks are empty or return fixed values.
 */
package com.talvetor.hangapp.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talvetor.hangapp.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.DensityUtil;

public class RefreshHeaderView extends RelativeLayout implements RefreshHeader {
  /**
   * True between showLoader and hideLoader; it gates onPullingDown so the show animation starts
   * only once per pull.
   */
  private boolean mIsShowing = false;
  private LinearLayout mLlLoader;

  public RefreshHeaderView(Context context) {
    super(context);
    initView(context, null);
  }

  private void initView(Context context, AttributeSet attrs) {
    DensityUtil dp = new DensityUtil();
    // Minimum height of 30 dp, converted to pixels.
    setMinimumHeight(dp.dip2px(30));

    // Inflated with a null parent, so the layout_ parameters on the layout's root are ignored and
    // replaced by the ones below.
    View myView = LayoutInflater.from(context).inflate(R.layout.item_loader, null);

    // Full width and a fixed height of 250 pixels, not dp.
    LinearLayout.LayoutParams lpHeaderText = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, 250);
    addView(myView, lpHeaderText);
    mLlLoader = myView.findViewById(R.id.llLoader);
  }

  @Override
  public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {
    kernel.requestDrawBackgoundForHeader(0);//高度初始化完成之后，请求重新绘制背景为0,也就是背景透明
  }

  @Override
  public boolean isSupportHorizontalDrag() {
    return false;
  }

  @Override
  public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

  }

  @Override
  public void onStartAnimator(RefreshLayout layout, int headHeight, int extendHeight) {

  }

  /**
   * 手指拖动下拉 (会连续多次调用)
   *
   * @param percent Header拉出来的百分比，当值==1时可认为 Header 与 Content完全分开
   * @param offset  Header拉出来的偏移像素数量
   * @param height  Header的高度
   */
  @Override
  public void onPullingDown(float percent, int offset, int height, int extendHeight) {
    // For example, offsets 150, 190 and 201 show the loader only at 201; later calls with larger
    // offsets skip because mIsShowing is already true.
    if (offset > 200 && !mIsShowing) {
      showLoader();
    }
  }

  /**
   * 手指释放
   * 会回弹到指定位置或者执行动画
   *
   * @param percent Header拉出来的百分比，当值==1时可认为 Header 与 Content完全分开
   * @param offset  Header拉出来的距离 = Header的高度*展开的比率;
   * @param height  Header的高度
   */
  @Override
  public void onReleasing(float percent, int offset, int height, int extendHeight) {
    // A release at percent 0.8 hides the loader. At 1.0 or more it stays visible while the refresh
    // runs, and onFinish hides it.
    if (mIsShowing && percent < 1.0f) {
      hideLoader();
    }
  }

  /**
   * 结束刷新
   *
   * @param layout  RefreshLayout
   * @param success 数据是否成功刷新或加载 Header与SwipeRefreshLayout时，此参数无效
   * @return 延迟的时间 将会影响onFinish的执行, Header与SwipeRefreshLayout时,此回调无意义
   */
  @Override
  public int onFinish(RefreshLayout layout, boolean success) {
    // Hides whether or not the refresh succeeded, and plays the hide animation even if the loader
    // was already hidden.
    hideLoader();
    return 500;
  }

  /**
   * 状态改变事件  (会连续多次调用)
   *
   * @param refreshLayout RefreshLayout
   * @param oldState      改变之前的状态
   * @param newState      当前状态
   */
  @Override
  public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    // Every state falls through to break, so state changes have no effect on this header.
    switch (newState) {

      case PullDownToRefresh: //"下拉刷新"
        break;

      case ReleaseToRefresh://"释放刷新"
        break;

      case Refreshing: //"正在刷新..."
        break;

      case ReleaseToLoad: //"释放加载"
        break;

      case Loading: //"正在加载..."
        break;

      case None:
        break;

    }
  }

  @Override
  public void setPrimaryColors(int... colors) {
  }

  /**
   * 获取真实视图(必须返回，不能为null)
   *
   * @return 作为 Header 的 View
   */
  @NonNull
  @Override
  public View getView() {
    return this;
  }

  /**
   * 获取变换方式
   *
   * @return 变换方式
   */
  @Override
  public SpinnerStyle getSpinnerStyle() {
    return null;
  }

  private void hideLoader() {
    // The flag is cleared first, so any drag callback arriving during the hide sees the loader as
    // hidden.
    mIsShowing = false;
    mLlLoader.setVisibility(GONE);
    mLlLoader.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.expandable_hide));
  }

  private void showLoader() {
    // Mirrors hideLoader: set the flag, make the view visible, then attach the show animation.
    mIsShowing = true;
    mLlLoader.setVisibility(VISIBLE);
    mLlLoader.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.expandable_show));
  }
}
