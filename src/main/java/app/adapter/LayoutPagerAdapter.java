/*
 * Shows a fixed list of RelativeLayout views as pager pages and uses each view itself as the page
 * key. Pages are never removed on destroy, so instantiateItem takes a view out of any previous
 * parent before adding it.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class LayoutPagerAdapter extends PagerAdapter {

	private List<RelativeLayout> layouts;

	public LayoutPagerAdapter(List<RelativeLayout> views) {
		layouts = views;
	}
	@Override
	public int getCount() {
		return layouts.size();
	}

	/**  
	* 判断view是否就是该页的对象
	*/  
	@Override  
	public boolean isViewFromObject(View view, Object object) {  
		// The key returned by instantiateItem is the view itself, so an identity comparison is
		// enough.
		return view == object;  
	}  

	/**  	每次滑动的时候生成的组件view
	*/  
	@Override  
	public Object instantiateItem(ViewGroup container, int position) {  
		// The position is wrapped into the list's range. With 3 layouts, 7 becomes 1, and -1 stays
		// -1 after the modulo and is then shifted to 3 + -1 = 2.
		position %= layouts.size();  
		if (position < 0) {  
			position = layouts.size() + position;  
		}  
		RelativeLayout view = layouts.get(position);  
		//如果View已经在之前添加到了一个父组件，则必须先remove,否则会抛出IllegalStateException。  
		ViewParent vp =view.getParent();  
		// A view may still sit in a container because destroyItem() never removes pages, so it is detached
		// before being added again.
		if (vp!=null){  
			ViewGroup parent = (ViewGroup)vp;  
			parent.removeView(view);  
		}  
		container.addView(view);  
		return view;  
	}  
	/*** 
     * 不移除页面，再次生成时从原父组件中取下
     */  
	@Override  
	public void destroyItem(ViewGroup container, int position,Object object) {  
	}  
	
}
