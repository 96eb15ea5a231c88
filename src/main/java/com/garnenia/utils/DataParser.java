/*
 * Converts JSON response text into model objects and, for some types, also writes them into the
 * local LitePal database. Every method follows the same path: a null or empty string returns null
 * at once, the text is parsed with org.json, the content under the top-level "data" key is walked,
 * and each element is turned back into text and filled into its model class by Gson. A
 * JSONException from a missing key or a wrong value type is printed and makes the whole result
 * null, so null means both "no input" and "unreadable input". The methods share no state and can
 * be called in any order.
 */
package com.garnenia.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.garnenia.model.AddressMail;
import com.garnenia.model.Brand_mall;
import com.garnenia.model.CarBrand;
import com.garnenia.model.CarDetail_mall;
import com.garnenia.model.Car_mall;
import com.garnenia.model.Celebrity;
import com.garnenia.model.CelebrityDetail;
import com.garnenia.model.DealerDetail_mall;
import com.garnenia.model.Dealer_mall;
import com.garnenia.model.EquipmentDetail_mall;
import com.garnenia.model.Equipment_mall;
import com.garnenia.model.Expert;
import com.garnenia.model.FocusImage;
import com.garnenia.model.Focus_mall;
import com.garnenia.model.Follow;
import com.garnenia.model.News;
import com.garnenia.model.Order;
import com.garnenia.model.OrderDetail;
import com.garnenia.model.Rent;
import com.garnenia.model.RentDetail;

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

/**
 * Holds only static methods, so nothing has to be created or set up before parsing.
 */
public class DataParser {

    /**
     * Expects the shape {"data":{"brand":[...]}}, one level deeper than most methods here, and
     * replaces every stored Brand_mall row with the freshly parsed list.
     */
    public static List<Brand_mall> parseBrands(String jsonData){
        // TextUtils.isEmpty is true for both null and "", so either one skips parsing and falls
        // through to return null.
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONObject data=jsonObject.getJSONObject("data");
                JSONArray allBrands=data.getJSONArray("brand");
                List<Brand_mall> allBrandsList=new ArrayList<>();
                for (int i=0;i<allBrands.length();i++){
                    JSONObject brandObject=allBrands.getJSONObject(i);
                    // The element is rendered back to a JSON string because Gson reads text rather
                    // than org.json objects; field mapping is then done by Gson from the model
                    // class.
                    String brandContent=brandObject.toString();
                    Brand_mall brand_mall=new Gson().fromJson(brandContent,Brand_mall.class);
                    allBrandsList.add(brand_mall);
                }
                // Deletion waits until every element has been read, so a JSONException inside the
                // loop leaves the previously stored brands untouched; an empty "brand" array, by
                // contrast, clears the table and saves nothing.
                LitePal.deleteAll(Brand_mall.class);
                LitePal.saveAll(allBrandsList);
                return allBrandsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached both for empty input and after a caught JSONException.
        return null;
    }

    /**
     * Reads a top-level "data" array; t decides whether the cars are persisted, and it must not be
     * null because equals is called on it.
     */
    public static List<Car_mall> parseCars(String jsonData,String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allCars=jsonObject.getJSONArray("data");
                List<Car_mall> allCarsList=new ArrayList<>();
                for (int i=0;i<allCars.length();i++){
                    JSONObject carObject=allCars.getJSONObject(i);
                    String carContent=carObject.toString();
                    Car_mall car_mall=new Gson().fromJson(carContent,Car_mall.class);
                    // With t equal to "" each car is only returned; with any other value, say
                    // "hot", each car gets setT("hot") and its own save() before being added, so
                    // the returned objects are the stored ones.
                    if (!t.equals("")){
                        car_mall.setT(t);
                        car_mall.save();
                    }
                    // Added to the result whether or not it was saved above.
                    allCarsList.add(car_mall);
                }
                return allCarsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Plain array parse of "data" into Rent objects; nothing is written to the database.
     */
    public static List<Rent> parseRents(String jsonData, String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allRents=jsonObject.getJSONArray("data");
                List<Rent> allRentsList=new ArrayList<>();
                for (int i=0;i<allRents.length();i++){
                    JSONObject rentObject=allRents.getJSONObject(i);
                    String rentContent=rentObject.toString();
                    Rent rent=new Gson().fromJson(rentContent,Rent.class);
                    allRentsList.add(rent);
                }
                return allRentsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Detail parsers expect "data" to be a single object, not an array; if it is an array or
     * absent, getJSONObject throws and null is returned.
     */
    public static RentDetail parseRentDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String rentDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(rentDetailContent, RentDetail.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Each Follow is saved as soon as it is built, without clearing earlier rows first, so
     * repeated calls add to what is stored; if a later element fails, the ones already saved stay
     * saved although the method returns null.
     */
    public static List<Follow> parseFollows(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allFollows=jsonObject.getJSONArray("data");
                List<Follow> allFollowsList=new ArrayList<>();
                for (int i=0;i<allFollows.length();i++){
                    JSONObject followObject=allFollows.getJSONObject(i);
                    String followContent=followObject.toString();
                    Follow follow=new Gson().fromJson(followContent,Follow.class);
                    follow.save();
                    allFollowsList.add(follow);
                }
                return allFollowsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Follows the same t rule as parseCars: a non-empty t tags, timestamps and saves each item, ""
     * returns unsaved items, and null throws.
     */
    public static List<News> parseNews(String jsonData,String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allNews=jsonObject.getJSONArray("data");
                List<News> allNewsList=new ArrayList<>();
                for (int i=0;i<allNews.length();i++){
                    JSONObject newsObject=allNews.getJSONObject(i);
                    String newsContent=newsObject.toString();
                    News news=new Gson().fromJson(newsContent,News.class);
                    if (!t.equals("")){
                        news.setT(t);
                        // The stamp is the device's local time at parse time, formatted as
                        // year-month-day hour:minute, not a value from the response; items in one
                        // call share the same stamp unless the minute changes while the loop runs.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        Date date = new Date(System.currentTimeMillis());
                        news.setSimpleDate(formatter.format(date));
                        news.save();
                    }
                    allNewsList.add(news);
                }
                return allNewsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as parseBrands but under data.focus: the full list is built first, then the
     * Focus_mall table is cleared and refilled with it.
     */
    public static List<Focus_mall> parseFocusList(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONObject data=jsonObject.getJSONObject("data");
                JSONArray allFocusList=data.getJSONArray("focus");
                List<Focus_mall> allFocusListList=new ArrayList<>();
                for (int i=0;i<allFocusList.length();i++){
                    JSONObject focusObject=allFocusList.getJSONObject(i);
                    String focusContent=focusObject.toString();
                    Focus_mall focus_mall=new Gson().fromJson(focusContent, Focus_mall.class);
                    allFocusListList.add(focus_mall);
                }
                LitePal.deleteAll(Focus_mall.class);
                LitePal.saveAll(allFocusListList);
                return allFocusListList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns Dealer_mall objects in array order; nothing is stored.
     */
    public static List<Dealer_mall> parseDealers(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allDealers=jsonObject.getJSONArray("data");
                List<Dealer_mall> allDealersList=new ArrayList<>();
                for (int i=0;i<allDealers.length();i++){
                    JSONObject dealerObject=allDealers.getJSONObject(i);
                    String dealerContent=dealerObject.toString();
                    Dealer_mall dealer_mall=new Gson().fromJson(dealerContent,Dealer_mall.class);
                    allDealersList.add(dealer_mall);
                }
                return allDealersList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns Equipment_mall objects in the order of the "data" array; nothing is stored.
     */
    public static List<Equipment_mall> parseEquipments(String jsonData,String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allEquipments=jsonObject.getJSONArray("data");
                List<Equipment_mall> allEquipmentsList=new ArrayList<>();
                for (int i=0;i<allEquipments.length();i++){
                    JSONObject equipmentObject=allEquipments.getJSONObject(i);
                    String equipmentContent=equipmentObject.toString();
                    Equipment_mall equipment_mall=new Gson().fromJson(equipmentContent,Equipment_mall.class);
                    allEquipmentsList.add(equipment_mall);
                }
                return allEquipmentsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Like parseFollows, each Celebrity is saved one at a time as it is parsed, adding to any rows
     * already in the table.
     */
    public static List<Celebrity> parseCelebrities(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allCelebrities=jsonObject.getJSONArray("data");
                List<Celebrity> allCelebritiesList=new ArrayList<>();
                for (int i=0;i<allCelebrities.length();i++){
                    JSONObject celebrityObject=allCelebrities.getJSONObject(i);
                    String celebrityContent=celebrityObject.toString();
                    Celebrity celebrity=new Gson().fromJson(celebrityContent,Celebrity.class);
                    celebrity.save();
                    allCelebritiesList.add(celebrity);
                }
                return allCelebritiesList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Array parse of "data" into Expert objects, returned unsaved.
     */
    public static List<Expert> parseExperts(String jsonData,String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allExperts=jsonObject.getJSONArray("data");
                List<Expert> allExpertsList=new ArrayList<>();
                for (int i=0;i<allExperts.length();i++){
                    JSONObject expertObject=allExperts.getJSONObject(i);
                    String expertContent=expertObject.toString();
                    Expert expert=new Gson().fromJson(expertContent,Expert.class);
                    allExpertsList.add(expert);
                }
                return allExpertsList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Unlike parseBrands, the FocusImage table is cleared before the loop, so a JSONException
     * partway leaves only the images saved up to that point while null is returned.
     */
    public static List<FocusImage> parseFocusImages(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allFocusImageList=jsonObject.getJSONArray("data");
                List<FocusImage> focusImages=new ArrayList<>();
                LitePal.deleteAll(FocusImage.class);
                for (int i=0;i<allFocusImageList.length();i++){
                    JSONObject focusObject=allFocusImageList.getJSONObject(i);
                    String focusContent=focusObject.toString();
                    FocusImage focusImage=new Gson().fromJson(focusContent,FocusImage.class);
                    focusImage.save();
                    focusImages.add(focusImage);
                }
                LitePal.saveAll(focusImages);
                return focusImages;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Array parse of "data" into Order objects, returned unsaved.
     */
    public static List<Order> parseOrders(String jsonData,String t){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONArray allOrders=jsonObject.getJSONArray("data");
                List<Order> allOrdersList=new ArrayList<>();
                for (int i=0;i<allOrders.length();i++){
                    JSONObject orderObject=allOrders.getJSONObject(i);
                    String orderContent=orderObject.toString();
                    Order order=new Gson().fromJson(orderContent,Order.class);
                    allOrdersList.add(order);
                }
                return allOrdersList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Single-object parse of "data" into CarDetail_mall; nothing is stored.
     */
    public static CarDetail_mall parseCarDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String carDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(carDetailContent,CarDetail_mall.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same single-object pattern as parseCarDetail, here for a dealer's detail.
     */
    public static DealerDetail_mall parseDealerDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String dealerDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(dealerDetailContent,DealerDetail_mall.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static CelebrityDetail parseCelebrityDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String celebrityDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(celebrityDetailContent,CelebrityDetail.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static EquipmentDetail_mall parseEquipmentDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String equipmentDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(equipmentDetailContent,EquipmentDetail_mall.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * If "data" is an empty object, an AddressMail is still returned, with none of its fields set
     * from the response.
     */
    public static AddressMail parseAddressMail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String addressMailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(addressMailContent,AddressMail.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same single-object pattern; a missing "data" key yields null rather than an empty
     * OrderDetail.
     */
    public static OrderDetail parseOrderDetail(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                JSONObject jsonObject=new JSONObject(jsonData);
                String orderDetailContent=jsonObject.getJSONObject("data").toString();
                return new Gson().fromJson(orderDetailContent,OrderDetail.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds a map from each key of the "data" object to the CarBrand list parsed from that key's
     * array. Example: {"data":{"A":[{...},{...}],"B":[{...}]}} gives "A" mapped to two brands and
     * "B" mapped to one. HashMap keeps no key order, so callers that show the groups in order must
     * sort the keys themselves.
     */
    public static HashMap<String,List<CarBrand>> parseCarBrands(String jsonData){
        if (!TextUtils.isEmpty(jsonData)){
            try {
                HashMap<String,List<CarBrand>> results=new HashMap<>();
                JSONObject jsonObject=new JSONObject(jsonData);
                JSONObject jsResults=jsonObject.getJSONObject("data");

                Iterator keys=jsResults.keys();
                while(keys.hasNext()){
                    // keys() is a raw Iterator, hence the cast; a key whose value is not an array
                    // makes getJSONArray throw, and the whole map is dropped in favour of null.
                    String key=(String) keys.next();
                    JSONArray array=jsResults.getJSONArray(key);
                    List<CarBrand> carBrandList=new ArrayList<>();
                    for (int i=0;i<array.length();i++){
                        JSONObject brandObject=array.getJSONObject(i);
                        String brandContent=brandObject.toString();
                        CarBrand carBrand=new Gson().fromJson(brandContent,CarBrand.class);
                        carBrandList.add(carBrand);
                    }
                    // A key with an empty array still gets an entry holding an empty list, so the
                    // key stays visible to callers.
                    results.put(key,carBrandList);
                }
                return results;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }



}
