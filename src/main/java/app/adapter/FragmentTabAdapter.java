package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.i_2;
import androidx.fragment.app.m;
import androidx.fragment.app.o;

import java.util.ArrayList;

/*  
 * 多个fragment替换
 */  
public class FragmentTabAdapter extends m{
	/**
	 * Kept to remove the old fragments directly when the list is replaced.
	 */
	private i_2 manager;
	private ArrayList<Fragment> fragments;

	public FragmentTabAdapter(i_2 fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.manager = fm;
		this.fragments=fragments;
	}
	//页数
	@Override
	public int d() {
		return fragments.size();
	} 
	
	//数据变化时所有页都重新创建
	@Override
	public int e(Object object) {
		// Returning -2 marks every page as changed, so all pages are rebuilt after j().
		return -2;
	}

	@Override
	public Object h(ViewGroup container, int position) {
		return super.h(container, position);
	}
	//取得该页的fragment
	@Override
	public Fragment t(int position) {
		return fragments.get(position);
	}
	public void setFragments(ArrayList<Fragment> ft){
		if(fragments != null){
			// Old fragments are removed and the transaction run right away, so the new list starts
			// with none of them still attached.
			o mTransaction = manager.a();
			for(Fragment f:fragments){
				mTransaction.o(f);
			}
			mTransaction.f();
			manager.c();
		}
		fragments = ft;
		j();
	}

}
