/*
 * Suggests earlier search terms as the user types. loadHistory reads one comma-separated string
 * from the "search_history" preferences into history, but only when
 * SearchActivity.autoSearchEnable is true; otherwise history is left empty. filter narrows history
 * to entries that match the query case-insensitively, either from the start of the whole entry or
 * from the start of a space-separated word. It stops once limit matches are found, then refreshes
 * the list. getCount and getView read only filtered.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garnenia.R;
import com.garnenia.activity.SearchActivity;
import com.garnenia.model.SearchAutoData;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 搜索自动补全的适配器 
 */ 
public class SearchAutoAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SearchAutoData> history;
	private List<SearchAutoData> filtered;
	private final Object lock = new Object();
	/**
	 * The constructor always overwrites this default with its count argument.
	 */
	private int limit = 10;//最多显示的记录数，小于等于0代表全部
	private View.OnClickListener clickListener;

	public SearchAutoAdapter(Context context, int count, View.OnClickListener clickListener) {
		this.context = context;
		this.limit = count;
		this.clickListener = clickListener;
		loadHistory();
		this.filtered = history;
	}
	
	//自动补全缓存列表加载
	public void loadHistory(){
		SharedPreferences root = context.getSharedPreferences("search_history",
                Context.MODE_PRIVATE);
		// Entries are split on commas, so a stored term that contains a comma comes back as two
		// entries.
		String[] history = root.getString("search_history", "").split(",");
        this.history = new ArrayList<SearchAutoData>();
        if(SearchActivity.autoSearchEnable){
        	for (int i = 0; i < history.length; i++) {
                SearchAutoData data = new SearchAutoData().setContent(history[i]);
                this.history.add(data);
            }
        }else{
        	this.history.clear();
        }
		// filtered refers to the same list object as history until filter builds a new list.
		filtered = this.history;
	}

	public void filter(CharSequence s) {
		// A null or empty query restores the full history, and limit is not applied.
		if (s == null || s.length() == 0) {
			synchronized (lock) {
				filtered = history;
			}
		} else {
			String content = s.toString();
			String search = content.toLowerCase();
			int total = history.size();
			List<SearchAutoData> result = new ArrayList<>(total);
			for (int i = 0; i < total; i++) {
				String initial = history.get(i).getContent();
				String history = initial.toLowerCase();
				// contains is only a pre-check. An entry is kept when its lowercase form starts
				// with the query, or when any space-separated word does. With "ca", "red car"
				// matches through "car", while "scar" contains "ca" but is dropped.
				if (history.contains(search)) {
					if (history.startsWith(search)) {
						// 在搜索列表中，小写形式开始匹配的项
						SearchAutoData data = new SearchAutoData().setContent(history);
						result.add(data);
					} else {
                        // 按空格拆分后逐词匹配
                        String[] array = history.split(" ");
                        boolean match = false;
                        for (String temp : array) {
                            if (temp.startsWith(search)) {
                                match = true;
                                break;
                            }
                        }
                        if (match) {
                            SearchAutoData data = new SearchAutoData().setContent(initial);
                            result.add(data);
                        }
                    }
				}
				// Stops once result holds limit entries; with a limit of 10 it stops after the
				// tenth match, and a limit of 0 or less means no cap.
				if (limit > 0 && result.size() > limit - 1) {
					break;
				}
			}
			filtered = result;
		}
		// Runs for both branches, so an empty query also refreshes the list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Treats a null filtered list as no rows.
		return filtered == null ? 0 : filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return filtered == null ? 0 : filtered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(context)
					.inflate(R.layout.listitem_autosearch, parent, false);
			holder = new ViewHolder();
			holder.contentText = (TextView) view.findViewById(R.id.auto_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// position indexes filtered, the same list getCount measures.
		final SearchAutoData data = filtered.get(position);
		holder.contentText.setText(data.getContent());

		return view;
	}

	public class ViewHolder {
		TextView contentText;
	}

}
