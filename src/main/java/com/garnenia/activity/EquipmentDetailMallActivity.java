/*
 * Shows the detail page of one mall item. onCreate reads the item id from the launching intent,
 * sets up a two-column grid and requests the detail over HTTP. The success callback stores the
 * parsed detail, its related items and its focus pictures in fields, then sends message 1 to the
 * handler. The handler builds the adapter, inflates the header, and fills the banner, the texts,
 * the phone and address rows, the spec rows and a column of pictures. onResume refreshes userId
 * from the stored login state, and the order button reads userId to choose between the order
 * screen and a login prompt.
 */
package com.garnenia.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garnenia.R;
import com.garnenia.activity.base.BaseActivity;
import com.garnenia.model.EquipmentDetail_mall;
import com.garnenia.model.Equipment_mall;
import com.garnenia.utils.DataParser;
import com.garnenia.utils.HttpClient;
import com.garnenia.utils.LoginPromptDialog;
import com.garnenia.utils.ScreenUtils;
import com.garnenia.utils.SharedPrefsUtil;
import com.garnenia.views.JustifyTextView;
import com.garnenia.views.ConfirmDialog;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import app.adapter.EquipmentAdapter;
import app.adapter.HeaderRecyclerAdapter;

import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EquipmentDetailMallActivity extends BaseActivity {

	private RecyclerView recyclerView;
	private EquipmentAdapter adapter;
	/**
	 * Starts empty so the size check in handleMessage has a list even before loading. onSuccess
	 * replaces it with the parsed list, which the grid's item clicks index into.
	 */
	private List<Equipment_mall> likeList=new ArrayList<Equipment_mall>();
	/**
	 * Assigned only in onSuccess. Every header listener dereferences it, and those listeners are
	 * installed only after it is set.
	 */
	private EquipmentDetail_mall detail;
	private View headerView;
	private Banner banner;
	private Intent intent;
	private String equipmentId;
	/**
	 * Empty until onSuccess swaps in the parsed list. The same list feeds the banner, the picture
	 * column and the order thumbnail.
	 */
	private List<String> focusPics;
	private String title="";
	private int screenWidth;
	private int screenHeight;
	private String loginState;
	/**
	 * Null means logged out. The order button branches on this value at tap time.
	 */
	private String userId;
	private TextView nameText;
	private TextView priceText;
	private TextView hitsText;
	private Button orderButton;
	private TextView companyText;
	private TextView cityText;
	private LinearLayout telLayout;
	private TextView telText;
	private LinearLayout addressLayout;
	private TextView addressText;
	private TextView salesText;
	private TextView secondText;
	private TextView thirdText;
	private TextView fourthText;
	private TextView fifthText;
	private TextView sixthText;
	private TextView seventhText;
	private TextView eighthText;
	private TextView ninthText;
	private TextView tenthText;
	private TextView eleventhText;
	private TextView introTitleText;
	private JustifyTextView introText;
	private LinearLayout picLayout;
	/**
	 * Network results reach the views only through this handler. The handler is bound to the
	 * looper of the thread that constructed the activity, and message 1 is sent only after every
	 * detail field has been assigned.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// 1: detail data has been loaded; a page already left loads no pictures (Glide refuses a
			// destroyed activity)
			if(msg.what==1 && !isDestroyed()){

				// The adapter must exist before initHeader runs, because initHeader ends by
				// calling adapter.setHeaderView.
				adapter=new EquipmentAdapter();
				if (likeList.size()!=0){
					adapter.addItems(likeList);
				}
				recyclerView.setAdapter(adapter);
				initHeader(recyclerView);
				adapter.setOnItemClickListener(new HeaderRecyclerAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(int index, Object model) {
						// The index comes from an adapter filled from likeList, so it addresses
						// the same list. The tap opens a new detail page for that related item.
						start(EquipmentDetailMallActivity.this,likeList.get(index).eId);
					}
				});

				banner.setAdapter(new BannerImageAdapter<String>(focusPics) {
					@Override
					public void onBindView(BannerImageHolder holder, String data, int position, int size) {
						// Images are requested at a 3:2 frame. On a screen 1080 px wide, that is
						// 1080 by 720, since 1080 * 2 / 3 gives 720 in integer math.
						Glide.with(holder.itemView).load("https://www.rv-mall.example/" + data)
								.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
								.placeholder(R.drawable.default_pic_32)
								.override(screenWidth, screenWidth * 2 / 3).into(holder.imageView);
					}
				}).addBannerLifecycleObserver(EquipmentDetailMallActivity.this).setIndicator(new CircleIndicator(EquipmentDetailMallActivity.this));
				banner.setIndicatorNormalColor(Color.WHITE);
				banner.setIndicatorSelectedColor(ContextCompat.getColor(EquipmentDetailMallActivity.this, R.color.theme_color));
				banner.setIndicatorWidth(20, 20);

				nameText.setText(detail.m_name);
				priceText.setText("售价："+detail.m_value+"元");
				hitsText.setText(detail.z_hits+"人看过");
				companyText.setText(detail.cs_name);
				companyText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Opens the dealer page using the dealer id carried in this detail.
						DealerDetailMallActivity.start(EquipmentDetailMallActivity.this,detail.cs_id,"商家");
					}
				});
				cityText.setText("所在城市："+ detail.p_name);
				salesText.setText("销售人员：" + detail.lx_name);
				telLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Asks for confirmation before handing the number to another app. Cancel
						// only closes the dialog.
						final ConfirmDialog dialog = new ConfirmDialog(EquipmentDetailMallActivity.this);
						dialog.setTitleText("确定拨打咨询电话?")
								.setCancelButton("取消", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}).setConfirmButton("确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										String tel_phone = detail.lx_tel;
										try {
											// ACTION_DIAL opens the dialer with the number filled
											// in but places no call. Any exception is printed and
											// the tap has no other effect.
											Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel_phone));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								})
								.show();
					}
				});
				telText.setText("销售电话："+detail.lx_tel);

				addressLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent=new Intent();
						intent.setAction("android.intent.action.VIEW");
						// cs_map is parsed as a URI exactly as received. If no installed app can
						// view it, ActivityNotFoundException is caught and nothing visible
						// happens.
						intent.setData(Uri.parse(detail.cs_map));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});

				addressText.setText("商家地址：" +detail.cs_address);

				// The spec rows depend on the sort string. Books fill nine rows and hide the last
				// one, while tents fill all ten. Any other sort leaves the rows as the layout
				// inflated them.
				if(detail.m_sort.equals("书籍")){
					secondText.setText("作者： "+detail.m_author);
					thirdText.setText("出版社： "+detail.m_press);
					fourthText.setText("出版时间： "+detail.m_publish_time);
					fifthText.setText("开本： "+detail.m_kaiben);
					sixthText.setText("纸张： "+detail.m_paper);
					seventhText.setText("包装： "+detail.m_package);
					eighthText.setText("是否套装： "+detail.m_taozhuang);
					ninthText.setText("ISBN： "+detail.m_isbn);
					tenthText.setText("积分抵用： "+detail.m_diyong);
					eleventhText.setVisibility(View.GONE);
				}else if(detail.m_sort.equals("帐篷")){
					secondText.setText("品牌名称： "+detail.b_name);
					thirdText.setText("产品产地： "+detail.m_pname);
					fourthText.setText("外帐尺寸： "+detail.m_wz_size);
					fifthText.setText("面料材质： "+detail.m_mianliao);
					sixthText.setText("帐底材质： "+detail.m_zhangdi);
					seventhText.setText("支架材质： "+detail.m_zhijia);
					eighthText.setText("产品配件： "+detail.m_peijian);
					ninthText.setText("产品重量： "+detail.m_zhongliang);
					tenthText.setText("包装尺寸： "+ detail.m_bz_size);
					eleventhText.setText("积分抵用： "+detail.m_diyong);
				}
				introText.setText(detail.m_content);

				// Appends one ImageView per focus picture below the introduction, loading the same
				// paths as the banner.
				for(int i=0;i<focusPics.size();i++){
					ImageView image=new ImageView(EquipmentDetailMallActivity.this);
					Glide.with(EquipmentDetailMallActivity.this).load("https://www.rv-mall.example/" + focusPics.get(i))
							.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
							.placeholder(R.drawable.default_pic_32)
							.override(screenWidth, screenWidth * 2 / 3).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(image);
					image.setAdjustViewBounds(true); //设置True可以等比例缩放
					image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are in pixels: 5 above and 10 below each picture.
					lp.setMargins(0,5,0,10);
					image.setLayoutParams(lp);
					picLayout.addView(image);
				}
			}
		}
	};

	/**
	 * The extra key must match the one onCreate reads.
	 */
	public static void start(Context context, String equipmentId) {
		Intent intent = new Intent(context, EquipmentDetailMallActivity.class);
		intent.putExtra("equipment_id", equipmentId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_equipmentdetailmall);
		this.screenWidth = ScreenUtils.getScreenWidth(this);
		screenHeight = ScreenUtils.getScreenHeight(this);
		intent = getIntent();
		equipmentId = intent.getStringExtra("equipment_id");
		// Gives the field a list before any response arrives.
		focusPics=new ArrayList<String>();
		// The RecyclerView and its layout manager must exist before loadDetail, because the
		// handler later sets the adapter on it.
		initRecyclerView();
		loadDetail();
	}

	/**
	 * Reread on every resume so a login or logout made on another screen is seen when the user
	 * returns. When the stored state is missing or not valid JSON, userId is cleared.
	 */
	protected void onResume(){
		super.onResume();
		try {
			loginState = (String) SharedPrefsUtil.get(this, "loginState", "");
			JSONObject stateObj = new JSONObject(loginState);
			userId=stateObj.getString("id");
		} catch (JSONException e) {
			// no valid login state stored
			userId = null;
		}
	}

	/**
	 * Sends a GET request with the item id appended to the query. Only onSuccess acts on the
	 * result; the start, failure and error callbacks do nothing, so the page stays without a
	 * header in those cases.
	 */
	private void loadDetail() {
		String url="https://www.rv-mall.example/?m=app&c=app_mall_data&a=app_huwai_detail&id="+equipmentId;

		HttpClient.getInstance().get(url, new HttpClient.HttpCallback() {
			@Override
			public void onStart(Request request) {
			}
			@Override
			public void onSuccess(Response response) {
				try{
					// The response body can be read as a string only once, so it is kept in result
					// for parsing.
					String result=response.body().string();
					detail= DataParser.parseEquipmentDetail(result);
					likeList=detail.like_list;
					focusPics=detail.focus;
					title=detail.m_name;
					// Sent last, after detail, likeList, focusPics and title are set. If reading
					// or parsing throws first, no message is sent and the header is never built.
					handler.sendEmptyMessage(1);
				}catch(Exception e){
				}
			}
			@Override
			public void onFailure(Request request, Exception e) {
			}

			@Override
			public void onError(Response response) {
			}
		});
	}

	private void initRecyclerView() {
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		// Two columns, so the related items appear two per row below the header.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
	}

	private void initHeader(RecyclerView recyclerView) {
		// The RecyclerView is passed only to supply layout parameters; attachToRoot is false. The
		// header is attached later through setHeaderView.
		headerView = LayoutInflater.from(this).inflate(R.layout.head_equipmentdetailmall, recyclerView, false);
		banner = (Banner) headerView.findViewById(R.id.banner_focus);
		nameText=(TextView)headerView.findViewById(R.id.txt_equipment_name);
		priceText=(TextView)headerView.findViewById(R.id.txt_website_price);
		hitsText=(TextView)headerView.findViewById(R.id.txt_hits);
		orderButton=(Button)headerView.findViewById(R.id.btn_dingdan);
		orderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// userId is read when the button is tapped, so a login made elsewhere counts once
				// onResume has run again.
				if(userId!=null){
					// The first focus picture is used as the order thumbnail; an item without
					// focus images orders with none.
					CarOrderActivity.start(EquipmentDetailMallActivity.this,detail.cs_name,(focusPics.isEmpty() ? "" : focusPics.get(0)), detail.m_name,detail.m_value,"",userId,detail.cs_id,detail.eId,"huwai","");
				}else{
					LoginPromptDialog dialog = new LoginPromptDialog(EquipmentDetailMallActivity.this);
					dialog.showLoginDialog();
				}
			}
		});
		companyText=(TextView)headerView.findViewById(R.id.txt_company);
		cityText=(TextView)headerView.findViewById(R.id.txt_city);
		telLayout=(LinearLayout)headerView.findViewById(R.id.linear_tel);
		telText=(TextView)headerView.findViewById(R.id.txt_tel);
		addressLayout=(LinearLayout)headerView.findViewById(R.id.linear_address);
		addressText=(TextView)headerView.findViewById(R.id.txt_address);
		salesText=(TextView)headerView.findViewById(R.id.txt_xsry);

		// The field names run one step ahead of the layout ids: secondText holds the first spec
		// row and eleventhText holds the tenth.
		secondText=(TextView)headerView.findViewById(R.id.txt_equipment_first);
		thirdText=(TextView)headerView.findViewById(R.id.txt_equipment_second);
		fourthText=(TextView)headerView.findViewById(R.id.txt_equipment_third);
		fifthText=(TextView)headerView.findViewById(R.id.txt_equipment_forth);
		sixthText=(TextView)headerView.findViewById(R.id.txt_equipment_fifth);
		seventhText=(TextView)headerView.findViewById(R.id.txt_equipment_sixth);
		eighthText=(TextView)headerView.findViewById(R.id.txt_equipment_seventh);
		ninthText=(TextView)headerView.findViewById(R.id.txt_equipment_eighth);
		tenthText=(TextView)headerView.findViewById(R.id.txt_equipment_ninth);
		eleventhText=(TextView)headerView.findViewById(R.id.txt_equipment_tenth);
		introTitleText=(TextView)headerView.findViewById(R.id.txt_equipmentintro);
		introText=(JustifyTextView)headerView.findViewById(R.id.txt_equipment_intro);

		picLayout=(LinearLayout)headerView.findViewById(R.id.linear_equipmentpic);

		// The header's views show on screen only after this call; before it, they are filled but
		// not displayed.
		adapter.setHeaderView(headerView);
	}
}
