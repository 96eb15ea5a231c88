/*
 * Feeds a ListView with news rows in four layouts, picked for each item from its tag and smode
 * strings. getViewTypeCount and getItemViewType give the list one of four view types for each
 * position. getView then either inflates a fresh row for that type, builds the matching holder and
 * stores it on the row under a type-specific key, or takes a recycled row of the same type, reads
 * that holder back and rebinds it. Each bind sizes the thumbnails from the screen width, starts
 * Glide loads from a fixed base address plus the item's thumb paths, and fills the text views. The
 * adapter reads the caller's list in place and keeps no other state besides the context and the
 * inflater.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.views.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseAdapter over a list of News in which each position maps to one of four row layouts; the
 * holder classes at the end of the class cache each layout's child views.
 */
public class NewsListAdapter extends BaseAdapter {

    /**
     * Used for the screen-width lookup and as the Glide request owner on every bind.
     */
    private Context context;
    /**
     * Created once in the constructor from the context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    /**
     * The initial empty list is replaced in the constructor; from then on this field is the
     * caller's own list object, not a copy.
     */
    private List<News> newsList = new ArrayList<News>();


    /**
     * Stores the list reference as given, so a null list makes the first getCount throw. Later
     * changes the caller makes to that list are read by the next getCount and getView calls.
     */
    public NewsListAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Same result as newsList.size(): a non-empty list gives its size and an empty one gives
        // 0, so the list shows no rows.
        return newsList.size() > 0 ? newsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the News at that position; an index outside 0 to size-1 throws from List.get.
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id names a slot in the list rather than a particular
        // news item.
        return position;
    }

    /**
     * 子项类型数
     */
    @Override
    public int getViewTypeCount() {
        // ListView keeps a separate recycle pool for each type, so every value getItemViewType
        // returns must lie in 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Tag "2" is split by smode: with smode "2" the row uses type 3 instead of 2. getTag must
        // not be null here, since equals is called on it; a null smode skips the split.
        if (newsList.get(position).getTag().equals("2")&&newsList.get(position).getSmode()!=null) {
            if(newsList.get(position).getSmode().equals("2")){
                return 3;
            }
        }
        // Otherwise the tag string itself is the type. For example "0" gives 0, "1" gives 1, and
        // tag "2" with smode null or "1" gives 2. A tag that is not a decimal integer makes
        // Integer.valueOf throw NumberFormatException.
        return Integer.valueOf(newsList.get(position).getTag());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Starts as the recycled row and is replaced by a freshly inflated one when there is none.
        View view = convertView;
        // Computed once per call and used by both branches. The recycled branch relies on ListView
        // handing back only rows of this same type, so the holder key read below matches the one
        // stored at inflation.
        int tag = getItemViewType(position);
        // Screen width in pixels, the base for every thumbnail size below.
        int windowsWeight = ScreenUtils.getScreenWidth(context);
        // Fresh row: inflate the layout for the type, look up its child views once into a holder,
        // bind the item and attach the holder. The else branch repeats the binding on a recycled
        // row through that holder.
        if (convertView == null) {
            if (tag == 0) {
                OneImageViewHolder viewHolderOneImage = new OneImageViewHolder();
                // Inflated without a parent. Type 3 uses the same layout and differs only in the
                // play icon.
                view = inflater.inflate(R.layout.listitem_recommended, null);
                viewHolderOneImage.imgIcon = view.findViewById(R.id.img_recommended);
                viewHolderOneImage.txtTitle =  view.findViewById(R.id.txt_recommended_title);
                viewHolderOneImage.txtType =  view.findViewById(R.id.txt_recommended_type);
                viewHolderOneImage.txtHits = view.findViewById(R.id.txt_recommended_hits);
                viewHolderOneImage.txtDate =  view.findViewById(R.id.txt_recommended_date);
                viewHolderOneImage.imgPlay = view.findViewById(R.id.img_play);
                ViewGroup.LayoutParams linearParams = viewHolderOneImage.imgIcon.getLayoutParams();
                // Fits two thumbnails across the screen less 20 px, with height from a 1.72 ratio.
                // On a 1080 px screen the width is 1080/2-20 = 520 and the height is
                // (int)(520/1.72) = 302, the cast dropping the fraction.
                linearParams.width = windowsWeight/2-20;
                linearParams.height = (int) (linearParams.width / 1.72);
                viewHolderOneImage.imgIcon.setLayoutParams(linearParams);

                // Loads thumb1 appended to the fixed base address. dontAnimate drops Glide's
                // fade-in, RESOURCE caches the decoded and transformed image on disk, and the
                // placeholder shows until the load ends.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_32)
                        .into(viewHolderOneImage.imgIcon);

                // The title gets a bracketed prefix from the first of getXcid, getEscid and
                // getZlid that is non-empty. TextUtils.isEmpty treats null and "" alike, so an
                // item with none of them shows the bare title.
                if(!TextUtils.isEmpty(newsList.get(position).getXcid())){
                    viewHolderOneImage.txtTitle.setText("【新车促销】"+newsList.get(position).getTitle());
                }else  if(!TextUtils.isEmpty(newsList.get(position).getEscid())){
                    viewHolderOneImage.txtTitle.setText("【二手车】"+newsList.get(position).getTitle());
                }else  if(!TextUtils.isEmpty(newsList.get(position).getZlid())){
                    viewHolderOneImage.txtTitle.setText("【租赁】"+newsList.get(position).getTitle());
                }else{
                    viewHolderOneImage.txtTitle.setText(newsList.get(position).getTitle());
                }
                viewHolderOneImage.txtDate.setText(newsList.get(position).getDate());

                /**
                 * 获取用户名 上传时间 点击量
                 */
                if (!(newsList.get(position).getAuthor() == null
                        || newsList.get(position).getAuthor().equals(""))) {

                    // A non-empty author fills the type view, and the hit count with its fixed
                    // suffix fills the hits view.
                    viewHolderOneImage.txtType.setText(newsList.get(position).getAuthor());
                    viewHolderOneImage.txtHits.setText(newsList.get(position)
                            .getHits() + "人看过");
                } else {
                    // With no author, a non-empty type is shown instead and the date is written
                    // into the hits view; with neither, getDk_name and the hit count are used.
                    if (newsList.get(position).getType() != null
                            && !newsList.get(position).getType().equals("")) {

                        viewHolderOneImage.txtType.setText(newsList.get(position).getType());
                        viewHolderOneImage.txtHits
                                .setText(newsList.get(position).getDate());
                    } else {
                        viewHolderOneImage.txtType.setText(
                                newsList.get(position).getDk_name());
                        viewHolderOneImage.txtHits
                                .setText(newsList.get(position).getHits() + "人看过");
                    }
                }
                // Plain article rows hide the play icon. Recycled type 0 rows never touch it
                // again, because ListView reuses them only for type 0.
                viewHolderOneImage.imgPlay.setVisibility(View.GONE);
                // Stored under a per-type id key rather than the single default tag, and read back
                // with the same key in the recycled branch.
                view.setTag(R.id.viewHolderOneImage, viewHolderOneImage);


            } else if (tag == 1) {
                ThreeImageViewHolder viewHolderThreeImage = new ThreeImageViewHolder();
                // Three-thumbnail row, bound from thumb1, thumb2 and thumb3.
                view = inflater.inflate(R.layout.listitem_recommendedthree, null);
                viewHolderThreeImage.txtTitle = view
                        .findViewById(R.id.txt_recommended_title);
                viewHolderThreeImage.imgIcon1 = view
                        .findViewById(R.id.img_recommended);
                viewHolderThreeImage.imgIcon2 = view
                        .findViewById(R.id.img_recommended1);
                viewHolderThreeImage.imgIcon3 = view
                        .findViewById(R.id.img_recommended2);
                viewHolderThreeImage.txtAuthor = view
                        .findViewById(R.id.txt_recommended_author);
                viewHolderThreeImage.txtType = view
                        .findViewById(R.id.txt_recommended_type);
                viewHolderThreeImage.txtDate = view
                        .findViewById(R.id.txt_recommended_date);
                viewHolderThreeImage.txtHits = view.findViewById(R.id.txt_recommended_hits);

                ViewGroup.LayoutParams linearParams = viewHolderThreeImage.imgIcon1
                        .getLayoutParams();
                // Each of the three images is a third of the screen wide with a 1.17 ratio; at
                // 1080 px that is 360 wide and (int)(360/1.17) = 307 high.
                linearParams.width = windowsWeight / 3;
                linearParams.height = (int) (linearParams.width / 1.17);
                viewHolderThreeImage.imgIcon1.setLayoutParams(linearParams);

                ViewGroup.LayoutParams linearParams1 = viewHolderThreeImage.imgIcon2
                        .getLayoutParams();
                linearParams1.width = windowsWeight / 3;
                linearParams1.height = (int) (linearParams1.width / 1.17);
                viewHolderThreeImage.imgIcon2.setLayoutParams(linearParams1);

                ViewGroup.LayoutParams linearParams2 = viewHolderThreeImage.imgIcon3
                        .getLayoutParams();
                linearParams2.width = windowsWeight / 3;
                linearParams2.height = (int) (linearParams2.width / 1.17);
                viewHolderThreeImage.imgIcon3.setLayoutParams(linearParams2);

                // 设置资讯标题
                viewHolderThreeImage.txtTitle.setText(newsList.get(position).getTitle());

                // One Glide request per image, each with its own thumb path and the placeholder
                // drawable used by this layout.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon1);

                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb2()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon2);
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb3()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon3);

                // Unlike type 0 there is no author fallback: author, type, date and hits are shown
                // as they are, and a null getter result leaves the text view empty.
                viewHolderThreeImage.txtAuthor.setText(newsList.get(position).getAuthor());
                viewHolderThreeImage.txtType.setText(newsList.get(position).getType());
                viewHolderThreeImage.txtDate.setText(newsList.get(position).getDate());

                viewHolderThreeImage.txtHits.setText(newsList.get(position).getHits()
                        + "人看过");

                // Key matches the lookup in the recycled tag 1 branch.
                view.setTag(R.id.viewHolderThreeImage,viewHolderThreeImage);

            } else if (tag == 2) {
                VideoViewHolder viewHolderVideo = new VideoViewHolder();
                // Video row: one full-width image plus text fields.
                view = inflater.inflate(R.layout.listitem_video, null);

                viewHolderVideo.imgVideo = view.findViewById(R.id.img_video);
                viewHolderVideo.txtType = view.findViewById(R.id.txt_type);
                viewHolderVideo.txtTitle = view.findViewById(R.id.txt_title);
                viewHolderVideo.txtDuration = view.findViewById(R.id.txt_duration);
                viewHolderVideo.txtAuthor =  view.findViewById(R.id.txt_author);
                viewHolderVideo.txtTime =  view.findViewById(R.id.txt_time);
                viewHolderVideo.txtHits =  view.findViewById(R.id.txt_hits);
                ViewGroup.LayoutParams linearParams1 = viewHolderVideo.imgVideo
                        .getLayoutParams();
                // Full screen width with a 1.72 ratio; at 1080 px the height is (int)(1080/1.72) =
                // 627.
                linearParams1.width = windowsWeight;
                linearParams1.height = (int) (linearParams1.width / 1.72);
                viewHolderVideo.imgVideo.setLayoutParams(linearParams1);

                // This request sets no placeholder, unlike the one made for a recycled video row.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(viewHolderVideo.imgVideo);

                viewHolderVideo.txtAuthor.setText(newsList.get(position).getAuthor());
                viewHolderVideo.txtType.setText(newsList.get(position).getType());
                viewHolderVideo.txtTitle.setText(newsList.get(position)
                        .getTitle());
                viewHolderVideo.txtTime.setText(newsList.get(position).getDate());
                viewHolderVideo.txtHits.setText(newsList.get(position)
                        .getHits()
                        + "人看过");
                // Key matches the lookup in the recycled tag 2 branch.
                view.setTag(R.id.viewHolderVideo,viewHolderVideo);
            } else if (tag == 3) {
                OneImageVideoViewHolder viewHolderOneImageVideo = new OneImageVideoViewHolder();
                // Type 3 reuses the single-image layout and sizing of type 0, but it has its own
                // holder class and tag key, and being a separate view type it never receives a
                // recycled type 0 row.
                view = inflater.inflate(R.layout.listitem_recommended, null);
                viewHolderOneImageVideo.imgIcon = view.findViewById(R.id.img_recommended);
                viewHolderOneImageVideo.txtTitle =  view.findViewById(R.id.txt_recommended_title);
                viewHolderOneImageVideo.txtType =  view.findViewById(R.id.txt_recommended_type);
                viewHolderOneImageVideo.txtHits = view.findViewById(R.id.txt_recommended_hits);
                viewHolderOneImageVideo.txtDate =  view.findViewById(R.id.txt_recommended_date);
                viewHolderOneImageVideo.imgPlay = view.findViewById(R.id.img_play);
                ViewGroup.LayoutParams linearParams = viewHolderOneImageVideo.imgIcon.getLayoutParams();
                linearParams.width = windowsWeight/2-20;
                linearParams.height = (int) (linearParams.width / 1.72);
                viewHolderOneImageVideo.imgIcon.setLayoutParams(linearParams);

                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_32)
                        .into(viewHolderOneImageVideo.imgIcon);

                // No title prefix and no author fallback: type and hits are always written
                // straight from the item.
                viewHolderOneImageVideo.txtTitle.setText(newsList.get(position).getTitle());
                viewHolderOneImageVideo.txtDate.setText(newsList.get(position).getDate());

                viewHolderOneImageVideo.txtType.setText(newsList.get(position).getType());
                viewHolderOneImageVideo.txtHits
                        .setText(newsList.get(position).getHits() + "人看过");


                // Shows the play icon. It is set only here, because recycled type 3 rows keep the
                // visibility they got at inflation.
                viewHolderOneImageVideo.imgPlay.setVisibility(View.VISIBLE);
                // Key matches the lookup in the recycled tag 3 branch.
                view.setTag(R.id.viewHolderOneImageVideo, viewHolderOneImageVideo);
            }

        } else {
            // 获取holder
            if (tag == 0) {

                // The cast and key hold only because this row was inflated for type 0; getTag with
                // a key never set on the view returns null.
                OneImageViewHolder viewHolderOneImage = (OneImageViewHolder) convertView.getTag(R.id.viewHolderOneImage);
                ViewGroup.LayoutParams linearParams = viewHolderOneImage.imgIcon
                        .getLayoutParams();
                // Size is recomputed from the current screen width on each bind, giving the same
                // 520 by 302 on a 1080 px screen as at inflation.
                linearParams.width = windowsWeight/2-20;
                linearParams.height = (int) (linearParams.width / 1.72);
                viewHolderOneImage.imgIcon.setLayoutParams(linearParams);

                // Glide cancels any earlier request on the same image view before starting this
                // one, so a thumbnail still loading for the row's previous item does not land on
                // the new one.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_32)
                        .into(viewHolderOneImage.imgIcon);

                // Same prefix choice as at inflation. Every text view of this holder is rewritten
                // here, so no text from the row's previous item remains.
                if(!TextUtils.isEmpty(newsList.get(position).getXcid())){
                    viewHolderOneImage.txtTitle.setText("【新车促销】"+newsList.get(position).getTitle());
                }else  if(!TextUtils.isEmpty(newsList.get(position).getEscid())){
                    viewHolderOneImage.txtTitle.setText("【二手车】"+newsList.get(position).getTitle());
                }else  if(!TextUtils.isEmpty(newsList.get(position).getZlid())){
                    viewHolderOneImage.txtTitle.setText("【租赁】"+newsList.get(position).getTitle());
                }else{
                    viewHolderOneImage.txtTitle.setText(newsList.get(position).getTitle());
                }
                viewHolderOneImage.txtDate.setText(newsList.get(position).getDate());

                /**
                 * 判断作者是否为空空 如果为空则获取文章类型 上传时间 观看人数
                 */
                if (!(newsList.get(position).getAuthor() == null
                        || newsList.get(position).getAuthor().equals(""))) {

                    // Same three-way fallback through author, type and getDk_name as in the
                    // inflation branch; the two copies must be changed together to keep fresh and
                    // recycled rows alike.
                    viewHolderOneImage.txtType.setText(newsList.get(position).getAuthor());
                    viewHolderOneImage.txtHits.setText(newsList.get(position)
                            .getHits() + "人看过");
                } else {
                    if (newsList.get(position).getType() != null
                            && !newsList.get(position).getType().equals("")) {

                        viewHolderOneImage.txtType.setText(newsList.get(position).getType());
                        viewHolderOneImage.txtHits
                                .setText(newsList.get(position).getDate());
                    } else {
                        viewHolderOneImage.txtType.setText(
                                newsList.get(position).getDk_name());
                        viewHolderOneImage.txtHits
                                .setText(newsList.get(position).getHits() + "人看过");
                    }
                }
            } else if (tag == 1) {

                // Holder stored under the tag 1 key at inflation; all three images are resized and
                // reloaded for the new item.
                ThreeImageViewHolder viewHolderThreeImage = (ThreeImageViewHolder) convertView.getTag(R.id.viewHolderThreeImage);

                ViewGroup.LayoutParams linearParams = viewHolderThreeImage.imgIcon1
                        .getLayoutParams();
                linearParams.width = windowsWeight / 3;
                linearParams.height = (int) (linearParams.width / 1.17);
                viewHolderThreeImage.imgIcon1.setLayoutParams(linearParams);

                ViewGroup.LayoutParams linearParams1 = viewHolderThreeImage.imgIcon2
                        .getLayoutParams();
                linearParams1.width = windowsWeight / 3;
                linearParams1.height = (int) (linearParams1.width / 1.17);
                viewHolderThreeImage.imgIcon2.setLayoutParams(linearParams1);

                ViewGroup.LayoutParams linearParams2 = viewHolderThreeImage.imgIcon3
                        .getLayoutParams();
                linearParams2.width = windowsWeight / 3;
                linearParams2.height = (int) (linearParams2.width / 1.17);
                viewHolderThreeImage.imgIcon3.setLayoutParams(linearParams2);

                // 设置资讯标题
                viewHolderThreeImage.txtTitle.setText(newsList.get(position).getTitle());

                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon1);

                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb2()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon2);
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb3()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_117)
                        .into(viewHolderThreeImage.imgIcon3);

                viewHolderThreeImage.txtAuthor.setText(newsList.get(position).getAuthor());
                viewHolderThreeImage.txtType.setText(newsList.get(position).getType());
                viewHolderThreeImage.txtDate.setText(newsList.get(position).getDate());

                viewHolderThreeImage.txtHits.setText(newsList.get(position).getHits()
                        + "人看过");

            } else if (tag == 2) {

                // Holder stored under the tag 2 key; rebinding sets the full-width size again and
                // reloads thumb1.
                VideoViewHolder viewHolderVideo = (VideoViewHolder) convertView.getTag(R.id.viewHolderVideo);

                ViewGroup.LayoutParams linearParams1 = viewHolderVideo.imgVideo
                        .getLayoutParams();
                linearParams1.width = windowsWeight;
                linearParams1.height = (int) (linearParams1.width / 1.72);
                viewHolderVideo.imgVideo.setLayoutParams(linearParams1);

                // Unlike the fresh video row, this request shows the small placeholder while
                // loading, which also covers the previous item's image in the meantime.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.default_pic_32)
                        .into(viewHolderVideo.imgVideo);

                viewHolderVideo.txtAuthor.setText(newsList.get(position).getAuthor());
                viewHolderVideo.txtType.setText(newsList.get(position).getType());
                viewHolderVideo.txtTitle.setText(newsList.get(position)
                        .getTitle());
                viewHolderVideo.txtTime.setText(newsList.get(position).getDate());
                viewHolderVideo.txtHits.setText(newsList.get(position)
                        .getHits() + "人看过");
            } else if (tag == 3) {

                // Holder stored under the tag 3 key; the play icon keeps the visibility set at
                // inflation.
                OneImageVideoViewHolder viewHolderOneImageVideo = (OneImageVideoViewHolder) convertView.getTag(R.id.viewHolderOneImageVideo);

                ViewGroup.LayoutParams linearParams = viewHolderOneImageVideo.imgIcon.getLayoutParams();
                linearParams.width = windowsWeight/2-20;
                linearParams.height = (int) (linearParams.width / 1.72);
                viewHolderOneImageVideo.imgIcon.setLayoutParams(linearParams);

                // centerCrop scales the thumbnail to fill the resized view and crops the overflow;
                // only this recycled type 3 request adds it.
                Glide.with(context)
                        .load("https://www.rvnews.example/" + newsList.get(position).getThumb1()).dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .centerCrop()
                        .placeholder(R.drawable.default_pic_32)
                        .into(viewHolderOneImageVideo.imgIcon);

                viewHolderOneImageVideo.txtTitle.setText(newsList.get(position).getTitle());
                viewHolderOneImageVideo.txtDate.setText(newsList.get(position).getDate());

                viewHolderOneImageVideo.txtType.setText(newsList.get(position).getType());
                viewHolderOneImageVideo.txtHits
                        .setText(newsList.get(position).getHits() + "人看过");

            }

        }

        // Returns the recycled row rebound in place, or the newly inflated one with its holder
        // attached.
        return view;
    }

    /**
     * Child views of a plain single-image row, found once at inflation and reused on every rebind
     * of that row.
     */
    class OneImageViewHolder {
        private RadiusImageView imgIcon; // 图标
        private TextView txtTitle; // 标题
        private TextView txtType; // 作者或类型
        private TextView txtHits; // 点击的人数
        private TextView txtDate; // 上传视频的时间
        private ImageView imgPlay; // 播放视频图标
    }

    /**
     * Child views of a three-image row, found once at inflation and reused on every rebind.
     */
    class ThreeImageViewHolder {
        private TextView txtTitle; // 标题
        private RadiusImageView imgIcon1; // 图标1
        private RadiusImageView imgIcon2; // 图标2
        private RadiusImageView imgIcon3; // 图标3
        private TextView txtAuthor; // 作者
        private TextView txtType; // 类型
        private TextView txtDate; // 上传时间
        private TextView txtHits; // 点击量
    }

    /**
     * Child views of a full-width video row, found once at inflation and reused on every rebind.
     */
    class VideoViewHolder {
        private RadiusImageView imgVideo; // 视频图片
        private TextView txtTitle; // 标题
        private TextView txtType; // 类型
        private TextView txtAuthor; // 作者
        private TextView txtHits; // 点击的人数
        private TextView txtTime; // 上传视频的时间
        private TextView txtDuration; // 视频的时长
    }

    /**
     * Same fields as OneImageViewHolder, kept as its own class for the type 3 single-image row
     * that shows the play icon.
     */
    class OneImageVideoViewHolder {
        private RadiusImageView imgIcon; // 图标
        private TextView txtTitle; // 标题
        private TextView txtType; // 视频类型
        private TextView txtHits; // 点击的人数
        private TextView txtDate; // 上传视频的时间
        private ImageView imgPlay; // 播放视频图标
    }

}
