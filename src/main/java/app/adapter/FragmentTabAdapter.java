/*
 * Serves a list of fragments as pager pages and lets callers replace the whole list. setFragments
 * removes the current fragments in one committed transaction, runs it at once, and then swaps the
 * list and notifies the pager. Through getItemPosition, the pager then recreates every page from
 * the new list.
 */
package app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

/*  
 * 多个fragment替换
 */  
public class FragmentTabAdapter extends FragmentPagerAdapter{
	private FragmentManager manager;
	private ArrayList<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.manager = fm;
		this.fragments=fragments;
	}
	//页数
	@Override
	public int getCount() {
		return fragments.size();
	} 
	
	//数据变化时所有页都重新创建
	@Override
	public int getItemPosition(Object object) {
		// Returning -2 marks every page as changed, so all pages are rebuilt after notifyDataSetChanged().
		return -2;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
	//取得该页的fragment
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
	public void setFragments(ArrayList<Fragment> ft){
		// On the first call with no list there is nothing to remove.
		if(fragments != null){
			FragmentTransaction mTransaction = manager.beginTransaction();
			for(Fragment f:fragments){
				mTransaction.remove(f);
			}
			mTransaction.commit();
			// Running the removal now means instantiateItem finds no fragment under the old page
			// tags. It then calls getItem for the new list instead of reattaching the old
			// fragments.
			manager.executePendingTransactions();
		}
		fragments = ft;
		notifyDataSetChanged();
	}

}
