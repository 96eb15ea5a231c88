/*
 * Loads the picture types of one picture set and shows one Fragment_carpic page per type in a
 * ViewPager. onCreate sets the title from the model extra and requests the type list using the id
 * extra. On success, the data object is parsed in onSuccess, and showTypes is posted with
 * runOnUiThread to build the pages. Each page gets its type name and the whole data object as
 * text.
 */
package com.garnenia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.garnenia.R;
import com.garnenia.fragment.main.Fragment_carpic;
import com.garnenia.utils.HttpClient;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

import app.adapter.FragmentTabAdapter;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 车型图片: the pictures of one picture set (extras id and model), a Fragment_carpic page per
 * picture type. No action is documented for it: app_pic_type answers {"data":{type:[paths]}}.
 */
public class CarPicActivity extends FragmentActivity {

    /**
     * Starts the screen: id selects the picture set in the request, and model is used only as the
     * title.
     */
    public static void actionStart(Context context, String id, String model) {
        Intent intent = new Intent(context, CarPicActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("model", model);
        context.startActivity(intent);
    }

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpic);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("model"));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The id extra set by actionStart selects the picture set.
        String url = "http://www.app-portal.example/?m=app&c=app_car_data&a=app_pic_type&id=" + getIntent().getStringExtra("id");
        // Only onSuccess acts; on an error or a failure the pager gets no adapter and stays empty.
        HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
            @Override
            public void onStart(Request request) {
            }

            @Override
            public void onSuccess(Response response) {
                try {
                    // A missing data object or a body that is not JSON is only logged, and no
                    // pages are shown.
                    final JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                    // Views may be changed only on the UI thread, so page building is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showTypes(data);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response response) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }
        });
    }

    private void showTypes(JSONObject data) {
        ArrayList<Fragment> pages = new ArrayList<Fragment>();
        // One page per key, in the order the JSONObject iterates its keys; an empty data object
        // gives an adapter with no pages.
        Iterator<String> types = data.keys();
        while (types.hasNext()) {
            Bundle args = new Bundle();
            args.putString("typename", types.next());
            // Every page receives the full object as text, not only the list for its own type.
            args.putString("data", data.toString());
            Fragment page = new Fragment_carpic();
            page.setArguments(args);
            pages.add(page);
        }
        // The pager gets its adapter only here, once the types have arrived.
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), pages));
    }
}
