/*
 * First step of a two-level province and city picker. On create it reads a JSON array from an
 * asset and lists each element's name. A tap opens CitySelectActivity with the chosen province and
 * the request code this screen was started with. When the city screen returns, its result code
 * decides how the answer is passed on: 1003 and 1006 copy province and city into a result intent
 * under different keys, and 1009 writes them to shared preferences. Any other code leaves this
 * screen open.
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
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.TitleLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceSelectActivity extends Activity {
    private TitleLayout titleLayout;
    private ListView listView;
    private List<String> provinceNames;
    private Intent resultIntent;
    HashMap<String, List<HashMap<String, Object>>> provinceCityMap = new HashMap<>();

    /**
     * The lines are joined with no separator, so line breaks vanish: the lines "[{" and
     * "\"name\":\"A\"}]" become "[{\"name\":\"A\"}]". An IOException discards any partial text and
     * returns an empty string.
     */
    public static String readAsset(Context context, String fileName) {
        String result = null;
        StringBuilder sb = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)));
            String line = null;
            // 每次循环读取文件中的一行
            while ((line = bf.readLine()) != null) {
                // 拼接每次读取的一行
                sb.append(line);
            }
            result = sb.toString().trim();
        } catch (IOException e) {
            e.printStackTrace();
            // 如果发生异常，将StringBuilder的内容清空
            sb.delete(0, sb.length());
            result = sb.toString().trim();
        }
        // 返回文本信息
        return result;
    }

    private void loadProvinces() {
        try {
            // 获取assets资源目录下的jsAddress.json
            JSONArray array = new JSONArray(readAsset(ProvinceSelectActivity.this, "jsAddress.json").toString());
            for (int i = 0; i < array.length(); i++) {
                // 通过JSONObject对象获取JSONArray里面的每个省
                JSONObject object = new JSONObject(array.get(i).toString());
                provinceNames.add(object.getString("name"));
            }
            // The adapter takes provinceNames itself, so list positions line up with indexes into
            // that list.
            listView.setAdapter(new ArrayAdapter<String>(ProvinceSelectActivity.this, R.layout.listitem_city, provinceNames));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        titleLayout = findViewById(R.id.title_provinceselect);
        titleLayout.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title's left button returns RESULT_OK with the unchanged intent that started
                // this screen.
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        });

        listView = findViewById(R.id.list_province);
        provinceNames = new ArrayList<>();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // ArrayAdapter reports each row's position as its id, so l equals i here.
                String provinceName = provinceNames.get((int) l).toString();
                resultIntent = new Intent(ProvinceSelectActivity.this, CitySelectActivity.class);
                resultIntent.putExtra("province", provinceName);
                resultIntent.putExtra("requestCode", getIntent().getIntExtra("requestCode", 0));
                // The incoming request code is both forwarded as an extra and reused as the
                // request code. onActivityResult switches on resultCode, so the code the city
                // screen returns is what selects the branch.
                startActivityForResult(resultIntent, getIntent().getIntExtra("requestCode", 0));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: if the city screen returns 1006 with province X and city Y, this screen returns
        // 1006 with mail_province=X and mail_city=Y. It reuses resultIntent from the tap, so that
        // intent also keeps its earlier province and requestCode extras.
        switch (resultCode) {
            case 1003:
                String province = data.getStringExtra("province");
                String city = data.getStringExtra("city");

                resultIntent.putExtra("province", province);
                resultIntent.putExtra("city", city);
                this.setResult(1003, resultIntent);
                break;
            case 1006:
                province = data.getStringExtra("province");
                city = data.getStringExtra("city");

                resultIntent.putExtra("mail_province", province);
                resultIntent.putExtra("mail_city", city);
                this.setResult(1006, resultIntent);
                break;
            case 1009:
                // Preference failures here are rethrown as RuntimeException rather than logged.
                try {
                    SharedPrefsUtil.remove(ProvinceSelectActivity.this, "province_mail");
                    SharedPrefsUtil.put(ProvinceSelectActivity.this,
                            "province_mail", data.getStringExtra("province"));
                    SharedPrefsUtil.remove(ProvinceSelectActivity.this, "city_mail");
                    SharedPrefsUtil.put(ProvinceSelectActivity.this,
                            "city_mail", data.getStringExtra("city"));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e);
                }
                break;
            default:
                // For any other code, such as RESULT_CANCELED, the method returns before finish(),
                // so the user stays on the province list.
                return;
        }
        // Reached only for 1003, 1006 and 1009, so the result set above goes back to this screen's
        // caller.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provinceselect);
        // initViews must run first, because it creates provinceNames and finds listView, both of
        // which loadProvinces uses.
        initViews();
        loadProvinces();

    }
}
