/*
 * Shows a grid of picture paths for one category, taken from the "typename" and "data" arguments.
 * "data" is parsed as a JSON object whose keys are category names and whose values are arrays of
 * path strings. getTypeList copies the array under typename into list before the adapter is built
 * on it. A tap opens ShowImage with the tapped picture's address, the whole array as JSON text and
 * the tapped position.
 */
package com.garnenia.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.ShowImage;
import com.garnenia.adapter.CarpicAdapter;
import com.garnenia.model.Type;
import com.garnenia.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片主题分类页面的Fragment
 */
public class Fragment_carpic extends Fragment implements Serializable {


	private String typename;
	private JSONObject job;
	private String data;
	private JSONObject dataJson;
	private Type type;
	private ArrayList<String> list;
	private CarpicAdapter adapter;
	private JSONArray typePictures;
	private GridView listView;
	private ProgressBar progressBar;
	private ImageView hint_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_carpic  ,null);
		progressBar= (ProgressBar) view.findViewById(R.id.progressBar);
		listView=(GridView)view.findViewById(R.id.listView);
		typename=getArguments().getString("typename");
		data=getArguments().getString("data");
		try {
			// If data is not valid JSON, dataJson stays null and getTypeList throws.
			dataJson=new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		TextView toptype=(TextView)view.findViewById(R.id.toptype);
		toptype.setText(typename);

		getTypeList();

		// getTypeList must run first, because it creates list.
		adapter = new CarpicAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				Intent showImage = new Intent(getActivity(),ShowImage.class);
				String arr[] = new String[list.size()];
				list.toArray(arr);

				ArrayList<String> emptyPictureList=new ArrayList<String>();
				// The stored path is prefixed with a fixed server address to form the address of
				// the tapped picture.
				showImage.putExtra("seriespic", "http://www.rvnews.example//"+arr[position].toString());
				// typePictures is null when typename is not a key in data, but then list is empty
				// and no item can be clicked.
				showImage.putExtra("allpic",typePictures.toString());
				// An empty list is sent under "allpicfromlist", so ShowImage gets its picture set
				// only from "allpic".
				showImage.putStringArrayListExtra("allpicfromlist",emptyPictureList);
				Bundle bundle = new Bundle();
				bundle.putInt("picint", position);
				showImage.putExtras(bundle);
				startActivity(showImage);
			}
		});

		return view;
	}
	/**
	 * 根据分类获取全部图片列表
	 */
	private void getTypeList() {
		list = new ArrayList<String>();

		// JSON object keys are unique, so at most one key equals typename; if none does, list
		// stays empty and typePictures stays null.
		Iterator it = dataJson.keys();
		while (it.hasNext()) {

			String key = it.next().toString();
			if (key.equals(typename)){
				try {
					typePictures = dataJson.getJSONArray(typename);
					LogUtils.e("11211111", typePictures.toString());
					// Each array entry is read with getString, so non-string entries are added as
					// their string form.
					for(int i=0;i<typePictures.length();i++) {
						String s = typePictures.getString(i);
						list.add(s);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The progress bar is hidden whether or not a matching key was found or parsing failed.
		progressBar.setVisibility( View.GONE);
	}
}
