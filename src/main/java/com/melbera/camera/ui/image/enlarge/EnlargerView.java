/*
 * Draws a set of regions as dashed circles and lets the user tap one to select it, drag it with
 * one finger, or move and resize it with a two-finger pinch. Every visible change goes through
 * notifyChanged, which redraws and tells the listener. applyScale sets a per-region scale factor.
 * getScale, getRadiusRatio and getCenterRatio expose each region's scale, radius and center, the
 * last two as fractions of the view size. reset marks the view inactive and drops all regions and
 * the selection.
 */
package com.melbera.camera.ui.image.enlarge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ox.component.log.DLog;
import com.melbera.camera.R;

import defaultpackage.DensityUtil;
import defaultpackage.EnlargeBean;

import java.util.ArrayList;

public class EnlargerView extends View {

	/**
	 * 单点、双点移动状态
	 */
	private int mode =0;

	/**
	 * 双指距离上次变化情况
	 */
	private float lastSpan = 1f;
	
	/**
	 * 变化通知器
	 */
	private ChangeListener listener;

	/**
	 * Last position of the single pointer, updated after each applied drag so the offsets stay
	 * incremental.
	 */
	private float touchX;
	
	private float touchY;
	
	/**
	 * Midpoint of the first two pointers, used to move the region along with the pinch.
	 */
	private float lastCenterX;
	
	private float lastCenterY;
	
	private boolean moved = false;
	
	/**
	 * 是否需要过滤,避免操作干扰
	 */
	private boolean pending = false;

	private Paint paint;

	private int unselectedColor;
	private int selectedColor;
	
	public EnlargerView(Context context) {
		super(context);
		init();
	}
	public EnlargerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public EnlargerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 2f));
		paint.setStyle(Paint.Style.STROKE);
		unselectedColor=Color.WHITE;
		selectedColor=getResources().getColor(R.color.accent_color);
		paint.setColor(unselectedColor);
		DashPathEffect des=new DashPathEffect(
				new float[]{DensityUtil.dpToPx(getContext(), 8f),
						DensityUtil.dpToPx(getContext(), 4f)},
											0);
		paint.setPathEffect(des);
		beans=new ArrayList<EnlargeBean>();
	}

	private ArrayList<EnlargeBean> beans;

	public void addBean(Rect rect){
		// Every region starts with scale 0.8.
		beans.add(new EnlargeBean(rect,0.8f));
	}

	private EnlargeBean selectedBean;

	private boolean active;

	/**
	 * Kept after ACTION_UP, which only clears selectedBean, so the last chosen region stays known
	 * to the next touch and pinch.
	 */
	private int selectedIndex=-1;//最后选举的bean索引

	public boolean isActive(){
		return active;
	}

	public void reset() {
         active=false;
		 beans.clear();
	     selectedBean=null;
		 selectedIndex=-1;//重置
	}

	/**
	 * value*2/100 maps 50 to 1.0 and 100 to 2.0. With one region, that region is always scaled;
	 * otherwise only the selected region is, or all regions when none is selected.
	 */
	public void applyScale(int value,boolean animate) {
          active=true;
		  float scale=value*2f/100;
		  if(beans.size()==1){
			  beans.get(0).setScale(scale);
		  }else {
			  EnlargeBean bean= getSelBean();
			  if(bean!=null){
				  bean.setScale(scale);
			  }else {
				  for (int i = 0; i <beans.size() ; i++) {
					  beans.get(i).setScale(scale);
				  }
			  }
		  }
		
	}

	/**
	 * Returns the first region flagged as selected, or null.
	 */
	private EnlargeBean getSelBean() {
		EnlargeBean xjsel=null;
	 	for (int i = 0; i <beans.size() ; i++) {
			EnlargeBean cur=	beans.get(i);
		    if(cur.isSelected()){
				xjsel=cur;
				break;
			}
		}
	   return xjsel;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			mode = 0;
			touchX = event.getX();
			touchY = event.getY();
			moved = false;
            // A miss leaves the selection unchanged, and selectedBean stays null after an earlier
            // release, so the following moves drag nothing.
            int hitIndex=hitTest(event);
			if(hitIndex>=0){
				// The old selection is found through its index, because selectedBean may already
				// have been cleared by the last release.
				if(selectedIndex>=0&&selectedIndex<beans.size()){
					selectedBean=beans.get(selectedIndex);
				}
				if(selectedBean!=null){
					selectedBean.setSelected(false);
				}
				pending=true;
				selectedIndex=hitIndex;
				selectedBean=beans.get(selectedIndex);
				selectedBean.setSelected(true);
				notifyChanged();
			}

			break;
		// 非主要点按下
		case MotionEvent.ACTION_POINTER_DOWN:
			lastCenterX = (event.getX(0) + event.getX(1)) / 2;
			lastCenterY = (event.getY(0) + event.getY(1)) / 2;
			lastSpan = pinchSpan(event);
			if(selectedIndex >= 0&&selectedIndex<beans.size()){
				selectedBean = beans.get(selectedIndex);
			}
			// The current selection wins if the two pointers are not both on the same outer side
			// of its rect.
			if(selectedIndex>=0&&selectedIndex<beans.size() &&pointersInRect(event.getX(0), event.getY(0), event.getX(1), event.getY(1),selectedBean.getRect())){
				mode=2;

				pending=true;

				selectedBean.setSelected(true);
				selectedRect.set(selectedBean.getRect());

				notifyChanged();
				return true;
			}
			// Otherwise the region whose center is nearest the pointer midpoint is picked, and a
			// tie keeps the lower index; with the midpoint at (100,100), centers at (110,100) and
			// (100,130) are 10 and 30 away, so index 0 is chosen.
			int finalIndex=-1;
			float finalDis=0;
			for (int i = 0; i <beans.size() ; i++) {
				float dx=beans.get(i).getRect().centerX()-lastCenterX;
				float dy=beans.get(i).getRect().centerY()-lastCenterY;
				float dis=(float) Math.sqrt(dx*dx+dy*dy);
				if(i==0){
					finalDis=dis;
					finalIndex=i;
				}
				if(dis<finalDis){
					finalDis=dis;
					finalIndex=i;
				}
			}
			// The old selection is dropped first, so if the nearest region also fails the pointer
			// test, nothing is selected and the pinch changes nothing.
			if(selectedBean!=null){
				selectedBean.setSelected(false);
				selectedBean=null;
			}
			if(finalIndex!=-1&&pointersInRect(event.getX(0), event.getY(0), event.getX(1), event.getY(1), beans.get(finalIndex).getRect())){
			      mode=2;
				pending=true;
				selectedIndex=finalIndex;
				selectedBean = beans.get(selectedIndex);
				selectedBean.setSelected(true);
				selectedRect.set(selectedBean.getRect());

				notifyChanged();
				return true;
			}

			break;

		case MotionEvent.ACTION_MOVE:
			// 双指操作
			if (event.getPointerCount() > 1) {
				float newSpan = pinchSpan(event);
				// Each step moves the region by the midpoint shift and zooms it by the span ratio;
				// a span going from 200 to 250 zooms by 1.25.
				if(selectedBean!=null&&!(pending&&Math.abs(newSpan-lastSpan)<=ViewConfiguration.getTouchSlop())){

						pending=false;
						float mScale=newSpan/lastSpan;//缩放比例
						//新的中点
						float tmpX = (event.getX(0) + event.getX(1)) / 2;
						float tmpY = (event.getY(0) + event.getY(1)) / 2;
                     	selectedBean.offset(tmpX-lastCenterX,tmpY-lastCenterY);
						selectedBean.zoom(mScale);
						lastCenterX = tmpX;
						lastCenterY = tmpY;
						lastSpan = newSpan;
						notifyChanged();
						return true;
					}
                return true;
			}
			// After a pinch, the finger left on screen does not drag the region.
			if(mode==2){
				return false;
			}
			float x = event.getX();
			float y = event.getY();
			//过滤前面多次有效移动
			if(selectedBean==null||(pending&&Math.abs(x-touchX)<=ViewConfiguration.getTouchSlop()&&Math.abs(y-touchY)<=ViewConfiguration.getTouchSlop()))
				return false;
			moved = true;
			pending=false;
		    selectedBean.offset(x-touchX,y-touchY);
			touchX = x;
			touchY = y;
			notifyChanged();


			return true;
		case MotionEvent.ACTION_CANCEL:
			selectedBean=null;
			break;
		case MotionEvent.ACTION_UP:
			selectedBean=null;
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		default:
			break;
		}
		return true;
	}
    //检测点击命中的子背景图
	private int hitTest(MotionEvent event) {
		int hitIndex=-1;
		for (int i = 0; i <beans.size() ; i++) {
		  if(beans.get(i).getRect().contains((int)event.getX(),(int)event.getY())){
              hitIndex=i;
				break;
		  }
		}
		return hitIndex;
	}



	/**
	 * 获取双指距离
	 */
	private float pinchSpan(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt((x * x + y * y));
	}


	/**
	 * Returns false only when both points lie beyond the same edge; a pair that straddles the rect
	 * counts as inside.
	 */
	private boolean pointersInRect(float x1, float y1, float x2, float y2, Rect rect) {
		if (x1 < rect.left && x2 < rect.left) {
			return false;
		}
		if (x1 > rect.right && x2 > rect.right) {
			return false;
		}
		if (y1 < rect.top && y2 < rect.top) {
			return false;
		}

		if (y1 > rect.bottom && y2 > rect.bottom) {
			return false;
		}
		return true;
	}


	/**
	 * 重绘，发送数据修改消息
	 */
	private void notifyChanged() {
		invalidate();
		if (listener != null) {
			listener.onChanged();
		}
	}

	private Rect selectedRect=new Rect();

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i <beans.size() ; i++) {
			EnlargeBean b= beans.get(i);
			int cx= b.getRect().centerX();
			int cy= b.getRect().centerY();

			if(!b.isSelected()){
                  paint.setColor(unselectedColor);
			} else {
				paint.setColor(selectedColor);
				DLog.i("winn","sel:"+b.getRect());
			}
			// Each region is drawn as the circle of half its rect's width, centered in that rect.
			canvas.drawCircle(cx,cy,b.getRect().width()/2,paint);

		}
	}



	public float getScale(int cur){
		// 计算比例值
		if (cur > (beans.size() - 1))
			return 0f;
		EnlargeBean bean=beans.get(cur) ;
		{
			return bean.getScale();
		}
	}
	public float getRadiusRatio(int cur){

		float radioWH;
		if (cur > (beans.size() - 1))
			return 0.1f;
		EnlargeBean bean=beans.get(cur) ;
		if(bean.getRect()==null){
			radioWH=0.1f;
		}else{
			// A rect 200 px wide in a 1000 px wide view gives 100/1000 = 0.1.
			radioWH=bean.getRect().width()/2f/(float)getWidth();
		}

		return radioWH;
	}
	public PointF getCenterRatio(int cur){
		PointF pointCenter;

		if (cur > (beans.size() - 1))
			return new PointF(0.5f,0.5f);
		EnlargeBean bean=beans.get(cur) ;
		if(bean.getRect()==null){
			pointCenter=new PointF(0.5f,0.5f);
		}else{
			// A center at (540,960) in a 1080×1920 view gives (0.5,0.5), the same value used for a
			// missing rect or an index past the end.
			pointCenter=new PointF((float)bean.getRect().centerX()/(float)getWidth(),(float)bean.getRect().centerY()/(float)getHeight());
		}

		return pointCenter;
	}




	public ChangeListener getListener() {
		return listener;
	}

	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}

	// 交互接口
	public interface ChangeListener {
		void onChanged();
	}

}
