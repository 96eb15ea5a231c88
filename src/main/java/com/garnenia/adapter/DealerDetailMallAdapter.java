/*
 * Shows one dealer's detail page as a single RecyclerView list built from one DealerDetail_mall: a
 * title row, a row holding the dealer's news, a second title row, then one row per entry of
 * model_list. getItemViewType maps each position to one of three view types, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills it, subtracting 3 from the position to
 * index model_list. Model entries whose catname is "二手房车" get a gray prefixed name and a
 * struck-through second price, and their ask-price and detail screens are opened with mode 2
 * instead of 1. The news row hands news_list to a nested NewsAdapter inside a NoScrollListView.
 */
package com.garnenia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.AskForPriceActivity;
import com.garnenia.activity.CarDetailMallActivity;
import com.garnenia.model.DealerDetail_mall;
import com.garnenia.model.News;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.StartActionUtils;
import com.garnenia.views.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class DealerDetailMallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private String mCs_id;
    private String mType;
    private DealerDetail_mall mDealerDetail_mall;
    private int width;
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }
    private OnItemClickListener mListener;

    /**
     * Row-click callback that receives the position together with the whole DealerDetail_mall
     * rather than a single model entry.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, DealerDetail_mall dealerDetail_mall);

    }

    /**
     * mType is later compared with "商家" through equals, so it must not be null;
     * dealerDetail_mall.model_list must be non-null too, since getItemCount reads its size.
     */
    public DealerDetailMallAdapter(Context context, DealerDetail_mall dealerDetail_mall,String type,String cs_id) {
        this.mContext = context;
        this.mDealerDetail_mall = dealerDetail_mall;
        mType = type;
        mCs_id = cs_id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only 0 for the news row, 1 for model rows and 10 for both title
        // rows, so these three branches cover every row it reports.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mall_news_list, parent, false);
            return new NewsViewHolder(view);
        } else if (viewType == 1) {
            View view1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mall_model_list, parent, false);
            return new ListViewHolder(view1);
        } else if (viewType == 10) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_mall_title, parent, false);
            return new TitleViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The screen width is read on each bind and sizes the model image: for 1080 pixels the
        // override is 1080/3 = 360 wide by 360*2/3 = 240 high, evaluated left to right in integer
        // arithmetic.
        int width = ScreenUtils.getScreenWidth(mContext);
        // Each bind points the holder at the current news_list and builds a fresh NewsAdapter, so
        // a reused holder never keeps an older list.
        if (holder instanceof NewsViewHolder) {

            ((NewsViewHolder) holder).list = new ArrayList<>();
            ((NewsViewHolder) holder).list = mDealerDetail_mall.news_list;

            ((NewsViewHolder) holder).newsAdapter = new NewsAdapter(mContext, ((NewsViewHolder)holder).list);
            ((NewsViewHolder) holder).listView.setAdapter(((NewsViewHolder) holder).newsAdapter);

            ((NewsViewHolder) holder).listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id reported by the news adapter, narrowed to int, is passed with the
                    // same list that adapter displays.
                    StartActionUtils.startNewsWebDetail((int) id, ((NewsViewHolder) holder).list, mContext);
                }
            });
        } else if (holder instanceof ListViewHolder) {

            // Model rows start at position 3, after the two titles and the news row, so position 3
            // shows model_list entry 0.
            Glide.with(mContext)
                    .load("http://www.rv-site.example//" + mDealerDetail_mall.model_list.get(position - 3).m_image)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width / 3, width / 3 * 2 / 3)
                    .into(((ListViewHolder) holder).carImage);
            // equals is called on catname, so it must be non-null; the same test picks the mode
            // passed by both click handlers below.
            if(mDealerDetail_mall.model_list.get(position-3).catname.equals("二手房车")){
                SpannableString nameText = new SpannableString("[二手房车]"+mDealerDetail_mall.model_list.get(position-3).m_name);

                // The single-argument AbsoluteSizeSpan takes its size in pixels.
                AbsoluteSizeSpan prefixSizeSpan = new AbsoluteSizeSpan(30);
                // "[二手房车]" is six chars (a bracket, four characters, a bracket), so the range 0 to
                // 6 styles exactly the prefix and leaves the model name as it is.
                nameText.setSpan(prefixSizeSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ForegroundColorSpan prefixColorSpan = new ForegroundColorSpan(Color.GRAY);
                nameText.setSpan(prefixColorSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                ((ListViewHolder) holder).carName.setText(nameText);


                // With m_value "12" and m_price "15" the text is "12万 15万"; strikeStart is the
                // length of "12万 ", which is 4, so the gray and strikethrough spans cover 4 to 7,
                // the "15万" part only.
                SpannableString priceText = new SpannableString(mDealerDetail_mall.model_list.get(position-3).m_value+"万 "+mDealerDetail_mall.model_list.get(position-3).m_price+"万");
                // 第二个价格显示为灰色删除线
                int strikeStart = (mDealerDetail_mall.model_list.get(position-3).m_value+"万 ").length();
                ForegroundColorSpan oldPriceColorSpan = new ForegroundColorSpan(Color.GRAY);
                priceText.setSpan(oldPriceColorSpan, strikeStart, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                priceText.setSpan(new StrikethroughSpan(), strikeStart, priceText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ListViewHolder) holder).carPrice.setText(priceText);
            }else {
                ((ListViewHolder) holder).carName.setText(mDealerDetail_mall.model_list.get(position-3).m_name);
                ((ListViewHolder) holder).carPrice.setText(mDealerDetail_mall.model_list.get(position-3).m_value+"万");
            }
            ((ListViewHolder) holder).askPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 2 is passed for "二手房车" entries and 1 for every other category, using
                    // the position captured when the row was bound.
                    if (mDealerDetail_mall.model_list.get(position - 3).catname.equals("二手房车")){
                        AskForPriceActivity.start(mContext, mDealerDetail_mall.model_list.get(position - 3).mId, mDealerDetail_mall.model_list.get(position - 3).m_name,2);
                    }else {
                        AskForPriceActivity.start(mContext, mDealerDetail_mall.model_list.get(position - 3).mId, mDealerDetail_mall.model_list.get(position - 3).m_name,1);
                    }
                }
            });

            ((ListViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row itself opens the detail screen, with the same mode choice as
                    // the ask-price button.
                    if (mDealerDetail_mall.model_list.get(position - 3).catname.equals("二手房车")){
                        CarDetailMallActivity.launch(mContext, mDealerDetail_mall.model_list.get(position - 3).mId,2);
                    }else {
                        CarDetailMallActivity.launch(mContext, mDealerDetail_mall.model_list.get(position - 3).mId,1);
                    }
                }
            });

        } else if (holder instanceof TitleViewHolder) {
            // Only positions 0 and 2 have type 10, so these two branches fill every title row; the
            // "more" text is hidden on both.
            if (position == 0) {
                // "商家" gives the "商家资讯" heading; any other mType gives "企业资讯".
                if (mType.equals("商家")) {
                    ((TitleViewHolder) holder).txt_title.setText("商家资讯");
                } else {
                    ((TitleViewHolder) holder).txt_title.setText("企业资讯");
                }
                ((TitleViewHolder) holder).txt_more.setVisibility(View.GONE);
            } else if (position == 2) {
                ((TitleViewHolder) holder).txt_title.setText("在售车型");
                ((TitleViewHolder) holder).txt_more.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public int getItemCount() {
        // Three fixed rows come before the models, so an empty model_list still yields the two
        // titles and the news row.
        return mDealerDetail_mall.model_list.size() + 3;
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0 || position == 2) {
            return 10;
        } else if (position == 1) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * list and newsAdapter are left unset here and are assigned on every bind.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        private NoScrollListView listView;//定义ListView,用于显示我们获取到的新闻
        private List<News> list;
        private NewsAdapter newsAdapter;//自定义的ListView的适配器


        public NewsViewHolder(View view) {
            super(view);
            listView = (NoScrollListView) view.findViewById(R.id.list_news);

        }
    }

    class ListViewHolder extends RecyclerView.ViewHolder {
        ImageView carImage;
        TextView carName;
        Button askPrice;
        TextView carPrice;

        public ListViewHolder(View view) {
            super(view);
            carImage = (ImageView) view.findViewById(R.id.img_car);
            carName = (TextView) view.findViewById(R.id.txt_name);
            askPrice = (Button) view.findViewById(R.id.btn_ask);
            carPrice = (TextView) view.findViewById(R.id.txt_price);

        }
    }

    /**
     * Title row whose "more" text onBindViewHolder hides at both title positions.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title, txt_more;

        public TitleViewHolder(View view) {
            super(view);
            txt_title = (TextView) view.findViewById(R.id.txt_title);
            txt_more = (TextView) view.findViewById(R.id.txt_more);
        }

    }

}
