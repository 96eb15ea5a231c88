/*
 * Shows the cities of one province, read from a bundled JSON asset, and returns the one the user
 * taps. onCreate sets the layout, then initViews creates the list view reference, the empty city
 * list and the click listener, and loadCities fills that list from the asset entry whose name
 * matches the "province" extra. A tap sends the province and chosen city back as the result and
 * closes the screen.
 */
package com.garnenia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnenia.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CitySelectActivity extends Activity {

	private ListView cityListView;
	private List<String> cities;
	private Intent resultIntent;

	private void loadCities() {

		String data = null;
		try {
			// readAssetText yields an empty string when the asset cannot be read, so the JSONArray
			// constructor throws and the catch leaves the list empty.
			data = readAssetText(this,"jsAddress.json").toString();

			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = null;
				jsonObject = new JSONObject(jsonArray.get(i).toString());
				// A missing "province" extra makes this equals call throw, which the catch below
				// swallows, so no cities load.
				if (getIntent().getStringExtra("province").equals(jsonObject.getString("name"))) {
					JSONArray cityJSONArray = jsonObject.getJSONArray("cityList");
					for (int j = 0; j < cityJSONArray.length(); j++) {
						JSONObject cityJSONObject = new JSONObject(cityJSONArray.get(j).toString());
						String city = cityJSONObject.getString("name");
						// A trailing 市 is dropped, so a five-character name ending in it becomes
						// four characters; an empty name throws here.
						if("市".equals(city.substring(city.length()-1,city.length())))
							city = city.substring(0, city.length()-1);
						cities.add(city);
					}
				}
			}

			// The adapter is set only after every matching city is added, so any earlier exception
			// leaves the list without an adapter.
			cityListView.setAdapter(new ArrayAdapter<String>(CitySelectActivity.this, R.layout.listitem_city, cities));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//读取本地json文件
	public static String readAssetText(Context context, String fileName) {

		StringBuilder stringBuilder = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		BufferedReader bReader = null;
		try {
			// Lines are appended without separators, so line breaks are lost; on an IOException
			// the buffer is cleared and an empty string is returned.
			bReader = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));

			String line;
			while ((line = bReader.readLine()) != null) {
				stringBuilder.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			stringBuilder.delete(0, stringBuilder.length());
		}
		return stringBuilder.toString().trim();
	}

	//初始化视图
	private void initViews() {

		//获取布局中的控件
		cityListView = (ListView) findViewById(R.id.list_city);
		//动态数组生成适配器
		cities =  new ArrayList<String>();

		//listView列表城市点击事件
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ArrayAdapter reports each row's position as its id, so the id indexes cities
				// directly.
				String cityName = cities.get((int) id).toString();
				resultIntent = new Intent();
				resultIntent.putExtra("province",getIntent().getStringExtra("province"));
				resultIntent.putExtra("city", cityName);
				// The result code comes from the "requestCode" extra, defaulting to 0 when it is
				// absent.
				setResult(getIntent().getIntExtra("requestCode",0), resultIntent);
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cityselect);

		//初始化视图
		initViews();
		// Must follow initViews, which creates the list view reference and the cities list this
		// method uses.
		loadCities();
	}
}
