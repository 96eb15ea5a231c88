/*
 * Shows a grid of image paths for one picture type and opens a full-image viewer when one is
 * tapped. onCreateView reads a type name and a JSON string from the arguments and parses the JSON.
 * loadImageList then copies the array stored under that type's key into imageUrls, which backs the
 * grid adapter. A tap hands ShowImage the tapped path with a site address in front of it, the
 * whole array as JSON text, and the tapped position.
 */
package app.article.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garnenia.R;
import com.garnenia.activity.ShowImage;

import app.adapter.CarPicTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarPicFragment extends Fragment implements Serializable {
    private ProgressBar progressBar;
    private GridView gridView;

    private CarPicTypeAdapter picAdapter;

    /**
     * Keeps the JSON array's order, and both the grid adapter and the click handler index into it,
     * so a grid position is also an index here.
     */
    private ArrayList<String> imageUrls;

    private JSONArray picArray;
    private JSONObject jsonObject;

    private String typeName;

    private String jsonData;





    /**
     * Walks every key and copies only the one equal to typeName. If no key matches, the list stays
     * empty and picArray keeps its earlier value. A JSON error partway through keeps the entries
     * read so far. The progress bar is hidden on every path.
     */
    private void loadImageList() {
        imageUrls = new ArrayList<>();

        Iterator iterator = jsonObject.keys();

        while (iterator.hasNext()){

            String key = iterator.next().toString();
            if(key.equals(typeName)){

                try {
                    picArray = jsonObject.getJSONArray(typeName);

                    for (int i = 0; i < picArray.length(); i++) {
                        String imageUrl = picArray.getString(i);
                        imageUrls.add(imageUrl);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
        progressBar.setVisibility(View.GONE);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_carpic, null);
        progressBar = view.findViewById(R.id.progressBar);
        gridView = view.findViewById(R.id.listView);
        Bundle args = getArguments();
        // getArguments() must not be null here, so the fragment has to be created with both
        // "typename" and "data" set.
        typeName = args.getString("typename");

        jsonData = args.getString("data");
        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView textView = view.findViewById(R.id.toptype);
        textView.setText(typeName);
        // Must run before the adapter is built, because loadImageList creates the imageUrls list
        // that the adapter is given.
        loadImageList();


        picAdapter = new CarPicTypeAdapter(getActivity(), imageUrls);
        gridView.setAdapter(picAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ShowImage.class);
                // Copies the list in the same order as the grid, so imageUrlsArray[position] is
                // the tapped cell's path.
                String[] imageUrlsArray = new String[imageUrls.size()];
                imageUrls.toArray(imageUrlsArray);
                ArrayList<String> arrayList = new ArrayList<>();

                intent.putExtra("seriespic","https://www.newsportal.example//"+imageUrlsArray[position].toString());
                intent.putExtra("allpic",picArray.toString());
                intent.putStringArrayListExtra("allpicfromlist", arrayList);
                Bundle bundle = new Bundle();
                // The tapped position goes under "picint", next to the full array in "allpic", so
                // the viewer can find the tapped image inside the whole set.
                bundle.putInt("picint",position);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });




        return view;
    }


}
