/*
 * Feeds banner slides from a list of FocusImage items: the banner library calls onCreateHolder to
 * inflate one image-and-title slide, then onBindView to fill it. Each bind loads the item's
 * thumbnail path, appended to the site's base address, with Glide at the full display width and
 * shows the item's title over it.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.application.MyApplication;
import com.garnenia.model.FocusImage;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class FocusBannerAdapter extends BannerAdapter<FocusImage, FocusBannerAdapter.BannerViewHolder> {

    public FocusBannerAdapter(List<FocusImage> focusImages){
        super(focusImages);
    }

    @Override
    public void onBindView(BannerViewHolder holder, FocusImage data, int position, int size) {
        // Display width is read through the application context on every bind. The override below
        // asks for a width by width*25/41 image, so a 1080-pixel display gives 1080*25/41 = 658
        // tall after integer division.
        WindowManager manager = (WindowManager) MyApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = manager.getDefaultDisplay().getWidth();
        Glide.with(holder.itemView)
                .load("https://www.rvshop.example/" + data.getThumb())
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(R.drawable.default_pic)
                .override(width,width*25/41)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(holder.image);
        holder.titleText.setText(data.getStitle());
    }

    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so its layout params apply, with attachToRoot false because
        // the banner attaches the view itself.
        return new BannerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_image_title, parent, false));
    }

    /**
     * Caches the slide's image and title views so each bind avoids repeated lookups.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;
        public TextView titleText;
        public BannerViewHolder(@NonNull View view) {
            super(view);
            image = view.findViewById(R.id.image);
            titleText = view.findViewById(R.id.bannerTitle);
        }
    }
}
