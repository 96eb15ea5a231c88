/*
 * Adapts a list of city name strings for a Spinner, using one layout for the closed spinner and
 * another for its dropdown rows. getView delegates entirely to ArrayAdapter, which puts each
 * string into that layout's text view.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garnenia.R;

import java.util.List;

/**
 * Spinner选择城市的适配器
 * */

public class CitySpinnerAdapter extends ArrayAdapter<String> {
    public CitySpinnerAdapter(@NonNull Context context, @NonNull List<String> objects) {
        // The closed spinner shows the selected city in custom_spinner_item; the list passed in is
        // held by ArrayAdapter.
        super(context, R.layout.custom_spinner_item, objects);
        // Without this call, dropdown rows would fall back to the closed-spinner layout.
        setDropDownViewResource(R.layout.listitem_city);
    }

    /**
     * 复写getView方法，直接使用父类实现
     */
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
