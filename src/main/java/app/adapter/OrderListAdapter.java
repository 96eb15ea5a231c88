/*
 * Backs a ListView of orders: getView inflates or reuses a row, caching its views in an
 * OrderItemHolder through the row tag, then fills it from the order at that position. Each row
 * shows the dealer, car picture, name, price and deposit, and wires four clicks. The dealer name
 * opens the dealer page, pay opens the order flow with the logged-in user's id, show opens the
 * order detail, and remove asks for confirmation before passing the order id to the
 * OnDeleteListener. The list passed to the constructor is the one read on every call.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.CarOrderActivity;
import com.garnenia.activity.DealerDetailMallActivity;
import com.garnenia.activity.OrderDetailActivity;
import com.garnenia.model.Order;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.ConfirmDialog;
import com.garnenia.views.RadiusImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Order> orders = new ArrayList<Order>();
    private Context context;
    /**
     * Set through setDeleteListener. It is called only after the user confirms a removal, so it
     * must be set before any removal is confirmed.
     */
    private OnDeleteListener deleteListener;

    public OrderListAdapter(Context context, List<Order> orders){
        this.context = context;
        this.orders = orders;
        this.inflater = LayoutInflater.from(context);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getCount() {
        // Returns the list size; an empty list gives 0.
        if (orders.size() > 0){
            return orders.size();
        }
        return  0;
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final OrderItemHolder holder;
        int width = ScreenUtils.getScreenWidth(context);
        if (view == null){
            view = inflater.inflate(R.layout.listitem_order,null);
            holder = new OrderItemHolder();
            holder.companyText = view.findViewById(R.id.txt_company);
            holder.carImage = view.findViewById(R.id.img_car);
            holder.carNameText = view.findViewById(R.id.txt_carname);
            holder.depositText = view.findViewById(R.id.txt_dingjin);
            holder.priceText = view.findViewById(R.id.txt_price);
            holder.payButton = view.findViewById(R.id.btn_pay);
            holder.showButton = view.findViewById(R.id.btn_show);
            holder.removeButton = view.findViewById(R.id.btn_remove);
            // Sizing happens only when a row is first inflated, and reused rows keep these layout
            // params. Width is a third of the screen and height is width*46/225; for example 1080
            // gives 360 by 220 (49680/225 = 220.8, truncated), the same size Glide is asked for
            // below.
            ViewGroup.LayoutParams params = holder.carImage.getLayoutParams();
            params.width = width/3;
            params.height = width*46/225;
            holder.carImage.setLayoutParams(params);
            view.setTag(holder);
        }else {
            holder = (OrderItemHolder) view.getTag();
        }

        // Holder lookup runs even for an empty list; binding goes ahead only when there is at
        // least one order.
        if (orders != null && !orders.isEmpty()){
            final Order order = orders.get(i);
            holder.companyText.setText(order.cs_name);
            // Listeners are set again on every bind so a reused row acts on its current order,
            // which each listener captures as the final local, and not on the order that first
            // filled it.
            holder.companyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DealerDetailMallActivity.start(context,order.dealer_id,"商家");
                }
            });
            // Only the exact status 未支付 (unpaid) leaves the pay button enabled, not activated, and
            // labelled 去支付. Any other status disables it, marks it activated and shows 已支付.
            if (order.zf_status.equals("未支付")){
                holder.payButton.setActivated(false);
                holder.payButton.setEnabled(true);
                holder.payButton.setText("去支付");
            }else {
                holder.payButton.setActivated(true);
                holder.payButton.setEnabled(false);
                holder.payButton.setText("已支付");
            }
            // dontAnimate shows the loaded image without Glide's default transition, and the
            // placeholder fills the view while loading.
            Glide.with(context).load("https://www.rvshop.example" + order.m_image.toString())
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .override(width/3,width*46/225)
                    .placeholder(R.drawable.default_pic_32)
                    .into(holder.carImage);

            if (TextUtils.isEmpty(order.s_title)){
                holder.carNameText.setText(order.m_name);
            }else {
                holder.carNameText.setText(order.s_title);
            }
            String prices;
            if (order.car_type.equals("huwai")){
                prices = "售价: " + order.car_price + "元";
            }else {
                prices = "售价: " + order.car_price + "万元";
            }
            // Span 0 to 4 covers the four label characters, 售价: plus the space, so only the label
            // turns gray and the amount keeps the view's color. The deposit label 订金: below is
            // also four characters long.
            SpannableString pStr = new SpannableString(prices);
            ForegroundColorSpan pSpan = new ForegroundColorSpan(Color.GRAY);
            pStr.setSpan(pSpan,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.priceText.setText(pStr);

            String depositLabel;
            if (order.car_type.equals("huwai")){
                depositLabel = "订金: " + order.car_dingjin + "元";
            }else {
                depositLabel = "订金: " + order.car_dingjin + "元";
            }
            SpannableString dStr = new SpannableString(depositLabel);
            ForegroundColorSpan dSpan = new ForegroundColorSpan(Color.GRAY);
            dStr.setSpan(dSpan,0,4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.depositText.setText(dStr);

            holder.payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the stored login state as a JSON string and takes its id. If the
                        // stored text does not parse or has no id, the JSONException is caught and
                        // the click starts nothing.
                        String loginInfo = (String)SharedPrefsUtil.get(context,"loginState","");
                        JSONObject jsonObject = new JSONObject(loginInfo);
                        String id = jsonObject.getString("id");
                        // Uses the same fallback as the name line above, short title if present
                        // and otherwise model name, and passes it as the car name along with
                        // price, deposit, user id, dealer, car, type and out trade number.
                        if (TextUtils.isEmpty(order.s_title)){
                            CarOrderActivity.start(context,order.cs_name,order.m_image,order.m_name,
                                    order.car_price,order.car_dingjin,id,order.dealer_id,order.car_id,
                                    order.car_type,order.out_trade_no);
                        }else {
                            CarOrderActivity.start(context,order.cs_name,order.m_image,order.s_title,
                                    order.car_price,order.car_dingjin,id,order.dealer_id,order.car_id,
                                    order.car_type,order.out_trade_no);
                        }
                    }catch (JSONException e){

                    }
                }
            });

            holder.showButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderDetailActivity.start(context,order.oId);
                }
            });
            holder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel only dismisses the dialog. Confirm dismisses it and then reports the
                    // order id, leaving removal from the list to the listener.
                    final ConfirmDialog dialog = new ConfirmDialog(context);
                    dialog.setTitleText("确定删除该订单?")
                            .setCancelButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            })
                            .setConfirmButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    deleteListener.onDelete(order.oId);
                                }
                            }).show();
                }
            });
        }

        return view;
    }

    /**
     * Row view cache stored in the row tag; all fields are filled once at inflation.
     */
    class OrderItemHolder{
        TextView companyText;
        RadiusImageView carImage;
        TextView carNameText;
        TextView priceText;
        TextView depositText;
        Button payButton;
        Button showButton;
        Button removeButton;
    }

    /**
     * Receives the oId of an order the user confirmed for deletion.
     */
    public interface OnDeleteListener {
        void onDelete(String oId);
    }
}
