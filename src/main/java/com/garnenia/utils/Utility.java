/*
 * Turns JSON response bodies into model objects. Each method parses the text and takes its "data"
 * member, which is an array, a single object, a map of arrays, or an object holding a "focus" or
 * "brand" array, and maps the elements with Gson. Some methods also store results through LitePal:
 * some add rows, some replace the whole table, and some save only when a type tag is given. Every
 * method returns null for a null or empty response and when a JSONException is thrown, which is
 * printed. Only JSONException is caught, so a Gson mapping failure reaches the caller.
 */
package com.garnenia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnenia.model.Brand_mall;
import com.garnenia.model.CarBrand;
import com.garnenia.model.CarDetail_mall;
import com.garnenia.model.CarImage;
import com.garnenia.model.Car_mall;
import com.garnenia.model.Celebrity;
import com.garnenia.model.CelebrityDetail;
import com.garnenia.model.DealerDetail_mall;
import com.garnenia.model.Dealer_mall;
import com.garnenia.model.FocusImage;
import com.garnenia.model.Focus_mall;
import com.garnenia.model.Follow;
import com.garnenia.model.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class Utility {

    /**
     * 解析和处理服务器返回的焦点图数据，并将其保存到本地数据库
     */
    public static List<FocusImage> handleFocusImageResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws JSONException when "data" is missing or is not an array,
                // which makes the method return null.
                JSONArray allFocusImages = jsonObject.getJSONArray("data");
                String focusImageContent;
                List<FocusImage> lists = new ArrayList<>();
                // Only the latest response is left in the table: it is cleared before each image is
                // saved, and saveAll then updates the rows just saved.
                LitePal.deleteAll(FocusImage.class);
                // Each image is saved as it is parsed, so an exception partway through leaves only
                // the rows saved so far after the table was cleared.
                for (int i = 0; i < allFocusImages.length(); i++) {
                    focusImageContent = allFocusImages.getJSONObject(i).toString();
                    FocusImage focusImage = new Gson().fromJson(focusImageContent, FocusImage.class);
                    focusImage.save();
                    lists.add(focusImage);
                }
                LitePal.saveAll(lists);
                // The returned list is in response order and holds the same objects that were
                // saved.
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null covers both empty input and a parse failure, so callers cannot tell the two apart.
        return null;
    }

    public static List<News> handleNewsResponse(String response, String type) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String newsContent;
                List<News> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    newsContent = jsonArray.getJSONObject(i).toString();
                    News news = new Gson().fromJson(newsContent, News.class);
                    // An empty type means parse only, with nothing tagged or stored. A non-empty
                    // type tags each item and saves it. type must not be null, since equals is
                    // called on it.
                    if (!type.equals("")) {
                        news.setT(type);
                        // The stamp is the parse time at minute precision in the device's default
                        // time zone, not a date taken from the response.
                        news.setSimpleDate(new SimpleDateFormat("yyyy-MM-dd HH:mm").
                                format(new Date(System.currentTimeMillis())));
                        // No rows are deleted first, so repeated calls with a type add more rows
                        // each time.
                        news.save();
                    }
                    lists.add(news);
                }
                // The list holds every parsed item, whether or not it was saved.
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<CarImage> handleCarImageResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String carImageContent;
                List<CarImage> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    carImageContent = jsonArray.getJSONObject(i).toString();
                    CarImage carImage = new Gson().fromJson(carImageContent, CarImage.class);
                    // Each image is saved as it is parsed and nothing is cleared, so each call
                    // adds its rows to the table.
                    carImage.save();
                    lists.add(carImage);
                }
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static HashMap<String, List<CarBrand>> handleCarBrandResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                // The map is filled key by key from the "data" object; a HashMap's iteration order
                // is not the key order of the response.
                HashMap<String, List<CarBrand>> maps = new HashMap<>();
                JSONObject jsonObject = new JSONObject(response);
                JSONObject object = jsonObject.getJSONObject("data");
                LogUtils.e("1233", object.toString());
                // keys() returns a raw Iterator, hence the String cast on each key.
                Iterator item = object.keys();
                String keys;
                String carBrandContent;
                while (item.hasNext()) {
                    keys = (String) item.next();
                    // Every value under "data" must be an array; any other value throws
                    // JSONException and the whole call returns null.
                    JSONArray jsonArray = object.getJSONArray(keys);
                    List<CarBrand> lists = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        carBrandContent = jsonArray.getJSONObject(i).toString();
                        CarBrand carBrand = new Gson().fromJson(carBrandContent, CarBrand.class);
                        // Brands are only collected, not saved.
                        lists.add(carBrand);
                    }
                    maps.put(keys, lists);
                }
                // An empty "data" object gives an empty map, not null.
                return maps;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Follow> handleFollowResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String followContent;
                List<Follow> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    followContent = jsonArray.getJSONObject(i).toString();
                    Follow follow = new Gson().fromJson(followContent, Follow.class);
                    // Follows are saved one by one and nothing is deleted first.
                    follow.save();
                    lists.add(follow);
                }
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Celebrity> handleCelebrityResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String celebrityContent;
                List<Celebrity> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    celebrityContent = jsonArray.getJSONObject(i).toString();
                    Celebrity celebrity = new Gson().fromJson(celebrityContent, Celebrity.class);
                    // As with follows, each celebrity is saved when parsed, adding to the rows
                    // already stored.
                    celebrity.save();
                    lists.add(celebrity);
                }
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static CelebrityDetail handleCelebrityDetailResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Here "data" is a single object, mapped whole and not saved.
                JSONObject data = jsonObject.getJSONObject("data");
                String celebrityDetailContent = data.toString();
                // Gson fills fields by name and ignores JSON members that have no matching field.
                return new Gson().fromJson(celebrityDetailContent, CelebrityDetail.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static List<Focus_mall> handleFocusMallResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                // The focus array sits inside the "data" object rather than being "data" itself.
                JSONArray jsonArray = data.getJSONArray("focus");
                String focusImageMallContent;
                List<Focus_mall> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    focusImageMallContent = jsonArray.getJSONObject(i).toString();
                    Focus_mall focusMall = new Gson().fromJson(focusImageMallContent, Focus_mall.class);
                    lists.add(focusMall);
                }
                // The table is cleared only after every element has parsed, so a JSONException
                // leaves the previously stored rows in place; on success the table holds just this
                // response.
                LitePal.deleteAll(Focus_mall.class);
                LitePal.saveAll(lists);
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Brand_mall> handleBrandMallResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject data = jsonObject.getJSONObject("data");
                // Same pattern as the focus list, reading the "brand" array of "data".
                JSONArray jsonArray = data.getJSONArray("brand");
                String brandMallContent;
                List<Brand_mall> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    brandMallContent = jsonArray.getJSONObject(i).toString();
                    Brand_mall brandMall = new Gson().fromJson(brandMallContent, Brand_mall.class);
                    lists.add(brandMall);
                }
                // The table is replaced only after a full parse, as with Focus_mall.
                LitePal.deleteAll(Brand_mall.class);
                LitePal.saveAll(lists);
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static List<Car_mall> handleCarMallResponse(String response, String type) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                String carMallContent;
                List<Car_mall> lists = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    carMallContent = jsonArray.getJSONObject(i).toString();
                    Car_mall carMall = new Gson().fromJson(carMallContent, Car_mall.class);
                    // As with news, an empty type parses without saving and a non-empty type tags
                    // and saves each car. There is no time stamp, and type must not be null.
                    if (!type.equals("")) {
                        carMall.setT(type);
                        carMall.save();
                    }
                    lists.add(carMall);
                }
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static CarDetail_mall handleCarDetailMallResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // A single detail object under "data", returned without saving.
                JSONObject data = jsonObject.getJSONObject("data");
                String carDetailMallContent = data.toString();
                return new Gson().fromJson(carDetailMallContent, CarDetail_mall.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    public static List<Dealer_mall> handleDealerMallResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Dealers are parsed into a list only; nothing is stored.
                JSONArray allCarMalls = jsonObject.getJSONArray("data");
                String carMallContent;
                List<Dealer_mall> lists = new ArrayList<>();
                for (int i = 0; i < allCarMalls.length(); i++) {
                    carMallContent = allCarMalls.getJSONObject(i).toString();
                    Dealer_mall dealerMall = new Gson().fromJson(carMallContent, Dealer_mall.class);
                    lists.add(dealerMall);
                }
                return lists;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static DealerDetail_mall handleDealerDetailMallResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // As with the other detail handlers, the "data" object is mapped whole and not
                // saved.
                JSONObject data = jsonObject.getJSONObject("data");
                String dealerDetailMall = data.toString();
                return new Gson().fromJson(dealerDetailMall, DealerDetail_mall.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
