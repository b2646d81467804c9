/*
 * Drives the house listing form for both new and edited listings. onCreate fills the spinners from
 * MainActivity's category and option tables and seeds articleInfo from the intent; for an edit it
 * also loads the full listing from the server, which then replaces articleInfo and repaints the
 * form through showArticleInfo. Location fields are picked through popups and through community
 * and map screens whose results land in onActivityResult, while the public setters at the end take
 * county and street centres, the street state and metro lines from outside this class. articleInfo
 * is the shared state: every picker writes into it, showLocation repaints from it, and
 * collectArticleInfo copies the widgets into it just before issuArticle sends it.
 */
package com.example.haoduofang.ui.issu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.MyApplication;
import com.example.haoduofang.NetGetGeography;
import com.example.haoduofang.NetGetTianditu;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.Geography.CountyPopupWindow;
import com.example.haoduofang.ui.Geography.StreetVillagePopupWindow;
import com.example.haoduofang.ui.community.CommunitySearchActivity;
import com.example.haoduofang.ui.community.CreateCommunityActivity;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.pojo.ArticleInfo;
import com.example.haoduofang.ui.pojo.Category;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.LocationInfo;
import com.example.haoduofang.ui.pojo.Metro;
import com.example.haoduofang.util.FormatUtil;
import com.example.haoduofang.util.NetHandle;
import com.example.haoduofang.util.ParseResult;
import com.example.haoduofang.util.UrlUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 填写房源：新发布(articleid 为 0，来自发布页或首页)或编辑(来自我的发布/草稿箱)。
 * 发布(draft 0)或保存草稿(draft 1)后由 MainActivity.issuSuccess 返回 ArticleInfo。
 */
public class HouseRelationshipActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "HouseRelationshipActivity";
    LocationInfo locationInfo;
    /**
     * Map centres read by centerPoint; geoPointStreet is cleared in countyChanged so a street from
     * the old county never centres the map.
     */
    GeoPoint geoPointCounty;
    GeoPoint geoPointStreet;
    /**
     * Metro lines of articleInfo.city, used by setMetroStation and to tell MapSelectActivity
     * whether metro selection applies; on a city change it is replaced with a new empty list
     * rather than cleared.
     */
    List<Metro> metroCurrentCityList = new ArrayList<>();

    /**
     * Holds everything the form edits: pickers write into it, showLocation and showArticleInfo
     * read from it, and handleGetArticle swaps in a whole new object.
     */
    ArticleInfo articleInfo = new ArticleInfo();
    /**
     * 0 means a new listing; any other value makes issuArticle send an update and is copied back
     * onto articleInfo after the server reply.
     */
    long articleid = 0;
    /**
     * Street and village choices for the current county, handed to the street popup; they are
     * cleared in place in countyChanged because these same list objects are passed to the village
     * request.
     */
    List<Category> streetList = new ArrayList<>();
    List<Category> villageList = new ArrayList<>();
    /**
     * Back the rent type and house type spinners in the same order, so a spinner position indexes
     * straight into its list in collectArticleInfo.
     */
    List<Category> renttypeList = new ArrayList<>();
    List<Category> housetypeList = new ArrayList<>();
    /**
     * One check box per common highlight, in display order; their texts are matched against
     * keywords when loading and saving.
     */
    List<CheckBox> highlightsCheckList = new ArrayList<>();
    CountyPopupWindow countyPopupWindow;
    StreetVillagePopupWindow streetVillagePopupWindow;

    EditText etTitle, etPrice, etHousesize, etKeywords, etDescription;
    Spinner spRenttype, spHousetype, spPriceyuan, spBedroom, spLivingroom, spWashroom, spHouseface, spFloor,
            spDecoration, spLift, spParkinglot, spSeehouse;
    TextView tvCounty, tvStreet, tvCommunity, tvAddress, tvSchool, tvSurrounding, tvMetro;
    GridLayout glHighlights;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_relationship);
        etTitle = findViewById(R.id.et_title);
        etPrice = findViewById(R.id.et_price);
        etHousesize = findViewById(R.id.et_housesize);
        etKeywords = findViewById(R.id.et_keywords);
        etDescription = findViewById(R.id.et_description);
        spRenttype = findViewById(R.id.sp_renttype);
        spHousetype = findViewById(R.id.sp_housetype);
        spPriceyuan = findViewById(R.id.sp_priceyuan);
        spBedroom = findViewById(R.id.sp_bedroom);
        spLivingroom = findViewById(R.id.sp_livingroom);
        spWashroom = findViewById(R.id.sp_washroom);
        spHouseface = findViewById(R.id.sp_houseface);
        spFloor = findViewById(R.id.sp_floor);
        spDecoration = findViewById(R.id.sp_decoration);
        spLift = findViewById(R.id.sp_lift);
        spParkinglot = findViewById(R.id.sp_parkinglot);
        spSeehouse = findViewById(R.id.sp_seehouse);
        glHighlights = findViewById(R.id.gl_highlights);
        tvCounty = findViewById(R.id.tv_county);
        tvStreet = findViewById(R.id.tv_street);
        tvCommunity = findViewById(R.id.tv_community);
        tvAddress = findViewById(R.id.tv_address);
        tvSchool = findViewById(R.id.tv_school);
        tvSurrounding = findViewById(R.id.tv_surrounding);
        tvMetro = findViewById(R.id.tv_metro);
        for (int id : new int[]{R.id.iv_back, R.id.tv_county, R.id.tv_street, R.id.tv_streetmap, R.id.tv_community, R.id.tv_createcommunity,
                R.id.tv_address, R.id.tv_school, R.id.tv_surrounding, R.id.tv_metro, R.id.btn_draft, R.id.btn_issu}) {
            findViewById(id).setOnClickListener(this);
        }

        // Both lists must be filled before setSpinner builds the adapters, and the adapters must
        // exist before any setSelection below.
        for (Category c : MainActivity.instance.categoryOneList) renttypeList.add(c);
        for (Category c : MainActivity.instance.categoryTwoList) {
            if (!c.issuname.isEmpty()) housetypeList.add(c);   // 只有房屋类型有发布名称
        }
        setSpinner(spRenttype, categoryNames(renttypeList));
        setSpinner(spHousetype, categoryNames(housetypeList));
        setSpinner(spPriceyuan, MainActivity.priceYuantType);
        setSpinner(spBedroom, MainActivity.bedroomType);
        setSpinner(spLivingroom, MainActivity.livingroomType);
        setSpinner(spWashroom, MainActivity.washroomType);
        setSpinner(spHouseface, MainActivity.housefaceType);
        setSpinner(spFloor, MainActivity.floorType);
        setSpinner(spDecoration, MainActivity.decorationType);
        setSpinner(spLift, MainActivity.liftType);
        setSpinner(spParkinglot, MainActivity.parkinglotType);
        setSpinner(spSeehouse, MainActivity.seehouseType);
        showHighlights();

        Intent intent = getIntent();
        // A missing extra also gives 0 and takes the new-listing branch.
        articleid = intent.getLongExtra("articleid", 0);
        if (articleid == 0) {
            // 新发布：类型来自发布页或首页，位置取当前城市
            String renttype = intent.getStringExtra("renttype");
            // The categoryid extra carries a Category.id, so it is matched against c.id, while
            // articleInfo stores that entry's categoryid; IssuFragment sends housetype.id under
            // this key.
            long categoryid = intent.getLongExtra("categoryid", 0);
            articleInfo.renttypeid = MainActivity.instance.getRenttypeId(renttype);
            for (Category c : housetypeList) {
                if (c.id == categoryid) articleInfo.housetypeid = (int) c.categoryid;
            }
            articleInfo.province = MainActivity.instance.getProvinceName();
            articleInfo.city = MainActivity.instance.getCityName();
            // A null county name becomes an empty string so later isEmpty and equals checks do not
            // meet null.
            articleInfo.county = MainActivity.instance.getCountyName() == null ? "" : MainActivity.instance.getCountyName();
            ((TextView) findViewById(R.id.tv_title)).setText("发布" + renttype + "-" + intent.getStringExtra("categoryname"));
        } else {
            // 编辑：先用我的发布列表传来的值，其余内容从服务器取
            articleInfo.id = articleid;
            articleInfo.renttypeid = intent.getIntExtra("renttypeid", 0);
            articleInfo.housetypeid = intent.getIntExtra("housetypeid", 0);
            // Missing extras become empty strings for the same reason, so showLocation and the
            // city check below can use them directly.
            articleInfo.community = nonNull(intent.getStringExtra("communityNameIn"));
            articleInfo.address = nonNull(intent.getStringExtra("communityAddressIn"));
            articleInfo.province = nonNull(intent.getStringExtra("provinceNameIn"));
            articleInfo.city = nonNull(intent.getStringExtra("cityNameIn"));
            articleInfo.county = nonNull(intent.getStringExtra("countyNameIn"));
            ((TextView) findViewById(R.id.tv_title)).setText("编辑房源-" + nonNull(intent.getStringExtra("housetype")));
            // The request is asynchronous: the form first shows the intent values, and
            // handleGetArticle overwrites them when the reply arrives.
            net_getArticle(articleid);
        }
        // Selections are set after both branches so they follow whichever ids were chosen; an id
        // not found in its list falls back to position 0.
        spRenttype.setSelection(indexOfCategory(renttypeList, articleInfo.renttypeid));
        spHousetype.setSelection(indexOfCategory(housetypeList, articleInfo.housetypeid));
        spPriceyuan.setSelection(indexOf(MainActivity.priceYuantType, defaultPriceyuan()));
        showLocation();

        // 当前城市的地铁：与首页同城时先用已取到的线路
        if (articleInfo.city.equals(MainActivity.instance.getCityName()) && MainActivity.instance.metroList != null) {
            metroCurrentCityList = MainActivity.instance.metroList;
        }
        NetGetGeography.net_sendGetCityMetro(this, articleInfo.city);
        // County centre and street lists are fetched only when a county is known; with none,
        // nothing is fetched until a county is picked.
        if (!articleInfo.county.isEmpty()) countyChanged();
    }

    static String nonNull(String s) {
        return s == null ? "" : s;
    }

    static List<String> categoryNames(List<Category> list) {
        List<String> names = new ArrayList<>();
        for (Category c : list) names.add(c.name);
        return names;
    }

    /**
     * Returns the position whose categoryid matches, else 0, so an unknown or zero id selects the
     * first entry.
     */
    static int indexOfCategory(List<Category> list, int categoryid) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).categoryid == categoryid) return i;
        }
        return 0;
    }

    /**
     * The search starts at 1 because entry 0 is the blank choose slot. No match, including an
     * empty value, returns 0, which selects that blank. Example: a value found at index 3 returns
     * 3.
     */
    static int indexOf(String[] values, String value) {
        for (int i = 1; i < values.length; i++) {
            if (values[i].equals(value)) return i;
        }
        return 0;
    }

    // 选项表的第 0 项为空，显示为"请选择"
    void setSpinner(Spinner spinner, String[] values) {
        List<String> list = new ArrayList<>();
        // Only the shown label changes; values[0] stays empty, so selected() still returns "" for
        // position 0.
        for (int i = 0; i < values.length; i++) list.add(i == 0 && values[i].isEmpty() ? "请选择" : values[i]);
        setSpinner(spinner, list);
    }

    void setSpinner(Spinner spinner, List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * Relies on the spinner having been built from this same array, so the position indexes it
     * directly.
     */
    static String selected(Spinner spinner, String[] values) {
        return values[spinner.getSelectedItemPosition()];
    }

    // 出租类价格按月，出售类按总价
    String defaultPriceyuan() {
        // A price unit already on the listing wins. Otherwise the unit follows the rent type name:
        // one containing 租 gives 元/月, any other gives 元. indexOf then maps it to a spinner
        // position, or to 0 if the table lacks it.
        if (!articleInfo.priceyuan.isEmpty()) return articleInfo.priceyuan;
        return MainActivity.instance.getRenttype(articleInfo.renttypeid).contains("租") ? "元/月" : "元";
    }

    void showHighlights() {
        // Views and the list are cleared first so repeated calls do not duplicate boxes; a null
        // highlight list leaves the grid empty.
        glHighlights.removeAllViews();
        highlightsCheckList.clear();
        List<String> highlights = MainActivity.instance.highlightsCommonuse;
        if (highlights == null) return;
        for (String name : highlights) {
            CheckBox cb = new CheckBox(this);
            cb.setText(name);
            glHighlights.addView(cb);
            highlightsCheckList.add(cb);
        }
    }

    // 显示内容：编辑时取到房源后也用它
    void showArticleInfo() {
        etTitle.setText(articleInfo.title);
        etPrice.setText(numberText(articleInfo.price));
        etHousesize.setText(numberText(articleInfo.housesize));
        etDescription.setText(articleInfo.description);
        spRenttype.setSelection(indexOfCategory(renttypeList, articleInfo.renttypeid));
        spHousetype.setSelection(indexOfCategory(housetypeList, articleInfo.housetypeid));
        spPriceyuan.setSelection(indexOf(MainActivity.priceYuantType, defaultPriceyuan()));
        spBedroom.setSelection(indexOf(MainActivity.bedroomType, articleInfo.bedroom));
        spLivingroom.setSelection(indexOf(MainActivity.livingroomType, articleInfo.livingroom));
        spWashroom.setSelection(indexOf(MainActivity.washroomType, articleInfo.washroom));
        spHouseface.setSelection(indexOf(MainActivity.housefaceType, articleInfo.houseface));
        int floor = 0;
        // The stored floor carries the 楼层 suffix added by collectArticleInfo, so options are
        // matched by prefix. When several options match, the last one wins; when none match,
        // position 0 stays selected.
        for (int i = 1; i < MainActivity.floorType.length; i++) {
            if (articleInfo.floor.startsWith(MainActivity.floorType[i])) floor = i;
        }
        spFloor.setSelection(floor);
        spDecoration.setSelection(indexOf(MainActivity.decorationType, articleInfo.decoration));
        spLift.setSelection(indexOf(MainActivity.liftType, articleInfo.lift));
        spParkinglot.setSelection(indexOf(MainActivity.parkinglotType, articleInfo.parkinglot));
        spSeehouse.setSelection(indexOf(MainActivity.seehouseType, articleInfo.seehouse));
        // 关键词中属于常用亮点的勾上，其余留在关键词里
        StringBuilder keywords = new StringBuilder();
        // Example: if a box reads A and keywords are "A B", box A is ticked and the field shows
        // "B"; collectArticleInfo then rebuilds "A B". A word equal to several box texts ticks all
        // of them.
        for (String word : FormatUtil.splitByBlank(articleInfo.keywords)) {
            boolean bHighlight = false;
            for (CheckBox cb : highlightsCheckList) {
                if (cb.getText().toString().equals(word)) {
                    cb.setChecked(true);
                    bHighlight = true;
                }
            }
            // Words that are not highlights are re-joined with single spaces and no leading space.
            if (!bHighlight) keywords.append(keywords.length() == 0 ? "" : " ").append(word);
        }
        etKeywords.setText(keywords.toString());
        showLocation();
    }

    void showLocation() {
        // The county line shows city and county together and is blank while no county is chosen.
        // Street with village, and line with station, are joined and then trimmed so a missing
        // half leaves no stray space.
        tvCounty.setText(articleInfo.county.isEmpty() ? "" : articleInfo.city + " " + articleInfo.county);
        tvStreet.setText((articleInfo.street + " " + articleInfo.village).trim());
        tvCommunity.setText(articleInfo.community);
        tvAddress.setText(articleInfo.address);
        tvSchool.setText(articleInfo.school);
        tvSurrounding.setText(articleInfo.surrounding);
        tvMetro.setText((articleInfo.metro + " " + articleInfo.metrostation).trim());
    }

    // 从界面收集填写的内容
    void collectArticleInfo() {
        articleInfo.title = etTitle.getText().toString().trim();
        // The guards keep get() off an empty list. The positions map into these lists because
        // their spinners were built from them in order.
        if (!renttypeList.isEmpty()) articleInfo.renttypeid = (int) renttypeList.get(spRenttype.getSelectedItemPosition()).categoryid;
        if (!housetypeList.isEmpty()) articleInfo.housetypeid = (int) housetypeList.get(spHousetype.getSelectedItemPosition()).categoryid;
        // Blank or non-numeric input becomes 0, which numberText shows as blank when the form is
        // reloaded.
        articleInfo.price = toDouble(etPrice.getText().toString());
        articleInfo.priceyuan = selected(spPriceyuan, MainActivity.priceYuantType);
        articleInfo.housesize = toDouble(etHousesize.getText().toString());
        articleInfo.bedroom = selected(spBedroom, MainActivity.bedroomType);
        articleInfo.livingroom = selected(spLivingroom, MainActivity.livingroomType);
        articleInfo.washroom = selected(spWashroom, MainActivity.washroomType);
        articleInfo.houseface = selected(spHouseface, MainActivity.housefaceType);
        String floor = selected(spFloor, MainActivity.floorType);
        // Example: option X is stored as "X楼层"; the blank option stays empty rather than becoming
        // just the suffix.
        articleInfo.floor = floor.isEmpty() ? "" : floor + "楼层";
        articleInfo.decoration = selected(spDecoration, MainActivity.decorationType);
        articleInfo.lift = selected(spLift, MainActivity.liftType);
        articleInfo.parkinglot = selected(spParkinglot, MainActivity.parkinglotType);
        articleInfo.seehouse = selected(spSeehouse, MainActivity.seehouseType);
        // Ticked highlights come first, then typed words not already present, so a word that is
        // both ticked and typed appears once.
        List<String> words = new ArrayList<>();
        for (CheckBox cb : highlightsCheckList) {
            if (cb.isChecked()) words.add(cb.getText().toString());
        }
        for (String word : FormatUtil.splitByBlank(etKeywords.getText().toString())) {
            if (!words.contains(word)) words.add(word);
        }
        articleInfo.keywords = String.join(" ", words);
        articleInfo.description = etDescription.getText().toString().trim();
    }

    // 0 显示为空, 例如 2500.0 -> "2500"
    static String numberText(double value) {
        // BigDecimal.valueOf uses the double's shortest decimal text, and stripping zeros drops
        // trailing zeros, e.g. 85.50 -> "85.5". Zero and negative values show as blank.
        return value > 0 ? BigDecimal.valueOf(value).stripTrailingZeros().toPlainString() : "";
    }

    static double toDouble(String s) {
        try {
            // Surrounding spaces are trimmed off; an empty string throws NumberFormatException and
            // so yields 0.
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //发布(draft 0)或保存草稿(draft 1)
    public void issuArticle(int draft) {
        // The widgets are read first so both the check and the request see the current input.
        collectArticleInfo();
        // Only publishing runs the required-field check and stops if it fails; saving a draft
        // skips it.
        if (draft == 0 && !FormatUtil.checkMustParam(this, null, articleInfo, 0, 0)) return;
        // articleid, not articleInfo.id, decides between add and update.
        if (articleid == 0) {
            NetHandle.net_addArticle(this, articleInfo, draft);
        } else {
            NetHandle.net_updateArticle(this, articleInfo, draft);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_issu) {
            issuArticle(0);
        } else if (id == R.id.btn_draft) {
            issuArticle(1);
        } else if (id == R.id.tv_county) {
            onClick_County(v);
        } else if (id == R.id.tv_street) {
            onClick_Street(v);
        } else if (id == R.id.tv_community) {
            onClick_Community();
        } else if (id == R.id.tv_createcommunity) {
            onClick_CreateCommunity();
        } else if (id == R.id.tv_streetmap) {
            // Each map pick uses its select type as the request code, so onActivityResult can
            // switch on it. School, surrounding and metro pass the current value as the
            // preselection.
            startMapSelect(MainActivity.SELECT_TYPE_STREET, "");
        } else if (id == R.id.tv_address) {
            startMapSelect(MainActivity.SELECT_TYPE_ADDRESS, "");
        } else if (id == R.id.tv_school) {
            startMapSelect(MainActivity.SELECT_TYPE_SCHOOL, articleInfo.school);
        } else if (id == R.id.tv_surrounding) {
            startMapSelect(MainActivity.SELECT_TYPE_SURROUNDING, articleInfo.surrounding);
        } else if (id == R.id.tv_metro) {
            startMapSelect(MainActivity.SELECT_TYPE_METRO, articleInfo.metrostation);
        }
    }

    //选择区县：打开时停在本城市(已选的区县打勾)
    public void onClick_County(View v) {
        if (MainActivity.instance.countyList == null) return;   // 省市区还没有取到
        countyPopupWindow = new CountyPopupWindow(this, true);
        // Looks up the code of the listing's county within its city; for these entries issuname is
        // compared with the city name. With no match the code stays 0 and the popup opens at the
        // city instead.
        long countyCode = 0;
        for (Category c : MainActivity.instance.countyList) {
            if (c.name.equals(articleInfo.county) && c.issuname.equals(articleInfo.city)) countyCode = c.categoryid;
        }
        if (countyCode != 0) {
            countyPopupWindow.setGeographyCountyCode((int) countyCode);
            countyPopupWindow.setGeographyCountyName(articleInfo.county);
        } else {
            countyPopupWindow.setGeographyCityName(articleInfo.city);
        }
        countyPopupWindow.setOnDismissListener(() -> {
            // Dismissing without confirming changes nothing.
            if (!countyPopupWindow.bClickOK) return;
            String city = countyPopupWindow.cityName;
            // A null or empty city from the popup keeps the current city; only a real change
            // resets the fields that belong to a city.
            if (city != null && !city.isEmpty() && !city.equals(articleInfo.city)) {
                // 换了城市：小区和地铁都属于原来的城市
                articleInfo.city = city;
                articleInfo.province = countyPopupWindow.provinceName;
                articleInfo.community = "";
                articleInfo.communityid = 0;
                articleInfo.metro = "";
                articleInfo.metrostation = "";
                metroCurrentCityList = new ArrayList<>();
                NetGetGeography.net_sendGetCityMetro(this, city);
            }
            // The county is taken even when the city did not change, and countyChanged then clears
            // street and village.
            articleInfo.county = countyPopupWindow.countyName;
            countyChanged();
        });
        // The category list is built before the popup is shown.
        countyPopupWindow.showCatetory();
        countyPopupWindow.showPopup(v);
    }

    // 区县变了：街道/社区重选，取区县中心和它的街道、社区
    void countyChanged() {
        // Street and village belong to the old county, so they and the street centre are dropped
        // before the new county's data is requested.
        articleInfo.street = "";
        articleInfo.village = "";
        geoPointStreet = null;
        streetList.clear();
        villageList.clear();
        // The street field stays hidden until showStreetControl finds streets in the reloaded
        // list.
        tvStreet.setVisibility(View.GONE);
        showLocation();
        NetHandle.net_sendGetCountyLatLon(this, articleInfo.city, articleInfo.county);
        NetGetGeography.net_sendGetVillageAll(this, articleInfo.city, articleInfo.county, streetList, villageList);
    }

    public void onClick_Street(View v) {
        // Opens on the lists last loaded by countyChanged.
        streetVillagePopupWindow = new StreetVillagePopupWindow(this, articleInfo.county, streetList, villageList);
        streetVillagePopupWindow.setOnDismissListener(dialog -> {
            if (!streetVillagePopupWindow.bClickOK) return;
            // Missing names from the popup are stored as empty strings; a non-empty street is then
            // looked up by keyword.
            articleInfo.street = nonNull(streetVillagePopupWindow.strLeftSelectedName);
            articleInfo.village = nonNull(streetVillagePopupWindow.strRightSelectedName2);
            showLocation();
            if (!articleInfo.street.isEmpty()) NetGetTianditu.net_getGeocoderByKeyword(this, "", articleInfo.street);
        });
        streetVillagePopupWindow.showPopup(v);
    }

    public void onClick_Community() {
        Intent intent = new Intent(this, CommunitySearchActivity.class);
        intent.putExtra("needreturn", true);
        intent.putExtra("province", articleInfo.province);
        intent.putExtra("city", articleInfo.city);
        // The search is centred on the best known point from centerPoint.
        GeoPoint center = centerPoint();
        intent.putExtra("lat", center.getLatitude());
        intent.putExtra("lon", center.getLongitude());
        intent.putExtra("housetype", MainActivity.instance.getHousetype(articleInfo.housetypeid));
        startActivityForResult(intent, MainActivity.SEARCH_COMMUNITY);
    }

    // 找不到小区时创建一个，返回与选择小区相同的内容
    public void onClick_CreateCommunity() {
        Intent intent = new Intent(this, CreateCommunityActivity.class);
        intent.putExtra("province", articleInfo.province);
        intent.putExtra("city", articleInfo.city);
        intent.putExtra("county", articleInfo.county);
        intent.putExtra("housetype", MainActivity.instance.getHousetype(articleInfo.housetypeid));
        // Uses the same request code as the search, so both results go through the same branch in
        // onActivityResult.
        startActivityForResult(intent, MainActivity.SEARCH_COMMUNITY);
    }

    // 地图的起点：街道中心、区县中心，否则城市中心
    GeoPoint centerPoint() {
        if (geoPointStreet != null) return geoPointStreet;
        if (geoPointCounty != null) return geoPointCounty;
        // Falls back to MainActivity's lat and lon.
        return new GeoPoint(MainActivity.instance.getLat(), MainActivity.instance.getLon());
    }

    public void startMapSelect(int nSelectType, String strSelection) {
        Intent intent = new Intent(this, MapSelectActivity.class);
        GeoPoint center = centerPoint();
        intent.putExtra("SelectType", nSelectType);
        intent.putExtra("HaveMetro", !metroCurrentCityList.isEmpty());
        intent.putExtra("Selection", strSelection);
        // The listing's own coordinates go as lat and lon, and the centre from centerPoint goes as
        // countylat and countylon.
        intent.putExtra("lat", articleInfo.lat);
        intent.putExtra("lon", articleInfo.lon);
        intent.putExtra("countylat", center.getLatitude());
        intent.putExtra("countylon", center.getLongitude());
        // The select type doubles as the request code.
        startActivityForResult(intent, nSelectType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and results without extras change nothing.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        Bundle extras = data.getExtras();
        switch (requestCode) {
            case MainActivity.SEARCH_COMMUNITY: {
                articleInfo.community = nonNull(extras.getString("Community"));
                articleInfo.address = nonNull(extras.getString("Address"));
                articleInfo.lat = extras.getDouble("lat");
                articleInfo.lon = extras.getDouble("lon");
                // A CommunityBase marks an existing community: its id is kept, and if it names a
                // different non-empty county the form moves to that county, which clears street
                // and village.
                CommunityBase communityBase = (CommunityBase) extras.getSerializable("CommunityBase");
                if (communityBase != null) {
                    articleInfo.communityid = communityBase.id;
                    if (!communityBase.county.isEmpty() && !communityBase.county.equals(articleInfo.county)) {
                        articleInfo.county = communityBase.county;
                        countyChanged();
                    }
                } else {
                    // 地图上选的小区：按经纬度查它所在的区县
                    articleInfo.communityid = 0;
                    // Without one, the community id is reset to 0 and its county is looked up from
                    // the coordinates; setLocationInfo applies a located county only within the
                    // same city.
                    NetGetTianditu.net_sendGetCountyLocationByLatLon(this, articleInfo.lat, articleInfo.lon, articleInfo.community);
                }
                break;
            }
            case MainActivity.SELECT_TYPE_ADDRESS:
                articleInfo.address = nonNull(extras.getString("Address"));
                articleInfo.lat = extras.getDouble("lat");
                articleInfo.lon = extras.getDouble("lon");
                break;
            case MainActivity.SELECT_TYPE_STREET:
                // 地图中心所在的街道，社区重选
                articleInfo.street = nonNull(extras.getString("Street"));
                articleInfo.village = "";
                if (!articleInfo.street.isEmpty()) NetGetTianditu.net_getGeocoderByKeyword(this, "", articleInfo.street);
                break;
            case MainActivity.SELECT_TYPE_SCHOOL:
                articleInfo.school = nonNull(extras.getString("School"));
                break;
            case MainActivity.SELECT_TYPE_SURROUNDING:
                articleInfo.surrounding = nonNull(extras.getString("Surrounding"));
                break;
            case MainActivity.SELECT_TYPE_METRO:
                setMetroStation(nonNull(extras.getString("Metro")));
                break;
        }
        // Runs for every accepted result so the location texts match articleInfo.
        showLocation();
    }

    // 地图选到的地铁站(如"石牌桥地铁站B口")对应到本市的线路和站名
    void setMetroStation(String strName) {
        Metro found = null;
        // Picks the longest station name contained in the returned text. Example: with stations X
        // and X东, the text X东站B口 contains both, and X东 wins. With no match, the raw text is kept
        // as the station and the line is left empty.
        for (Metro metro : metroCurrentCityList) {
            if (strName.contains(metro.stationname)
                    && (found == null || metro.stationname.length() > found.stationname.length())) found = metro;
        }
        articleInfo.metro = found == null ? "" : found.linename;
        articleInfo.metrostation = found == null ? strName : found.stationname;
    }

    //编辑时取房源的全部内容
    public void net_getArticle(long id) {
        OkHttpClient okHttpClient = MyApplication.getOkHttpClient();
        Map<String, Object> getParams = new HashMap<>();
        getParams.put("id", id);
        getParams.put("userid", MainActivity.instance.getUserId_2());
        getParams.put("preview", 1);
        String getUrl = UrlUtil.attachParamsObject("https://app.service.example:8443/article/getcontent", getParams);
        // The request carries the user token in the Authorization header.
        Request request = new Request.Builder()
                .url(getUrl)
                .method("GET", null)
                .addHeader("Authorization", MainActivity.instance.getToken())
                .addHeader("Accept", "application/json;odata=verbose")
                .build();
        // enqueue runs the call off the main thread; failures and non-200 replies are only logged,
        // so the form keeps the values from the intent.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.e(TAG, "net_getArticle onFailure - > result : " + e.toString());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.code() != 200) {
                    Log.e(TAG, "net_getArticle onResponse -> result 失败: " + response);
                    return;
                }
                // The body is read on the callback thread, then handling is posted to the main
                // looper because it updates views.
                final String result = response.body().string();
                Log.v(TAG, "net_getArticle onResponse -> result : " + result);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleGetArticle(result);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        });
    }

    public void handleGetArticle(String result) throws JSONException {
        // The reply can arrive after the screen has closed; such late replies are dropped.
        if (isFinishing() || isDestroyed()) return;
        JSONObject json = new JSONObject(result);
        // A code of "1" carries a message, which is shown as a toast, and nothing else changes.
        if (json.getString("code").equals("1")) {
            MainActivity.instance.showToast(this, json.getString("message"));
            return;
        }
        String oldCounty = articleInfo.county;
        // The parsed object replaces articleInfo entirely, so id is restored from articleid
        // afterwards.
        articleInfo = ParseResult.parse_ArticleInfo(json.getString("data"));
        articleInfo.id = articleid;
        showArticleInfo();
        // If the server county differs from the one used in onCreate, the county data is reloaded.
        // countyChanged clears street and village, so they are saved before the call and restored
        // after it.
        if (!articleInfo.county.equals(oldCounty) && !articleInfo.county.isEmpty()) {
            String street = articleInfo.street, village = articleInfo.village;
            countyChanged();
            articleInfo.street = street;
            articleInfo.village = village;
            showLocation();
        }
    }

    //定位得到的地址信息：地图上选的小区所在的区县
    public void setLocationInfo(LocationInfo locationInfo){
        this.locationInfo=locationInfo;
        // A located county is applied only when it lies in the listing's city, is non-empty and
        // differs from the current one, so an unchanged county does not reset the street.
        if (locationInfo.cityName.equals(articleInfo.city) && !locationInfo.countyName.isEmpty()
                && !locationInfo.countyName.equals(articleInfo.county)) {
            articleInfo.county = locationInfo.countyName;
            countyChanged();
        }
    }

    //区县中心点
    public void setGeoPointCounty(GeoPoint geoPoint){
        geoPointCounty=geoPoint;
    }

    //街道中心点
    public void setGeoPointStreet(GeoPoint geoPoint){
        geoPointStreet=geoPoint;
    }

    //街道、社区列表已取到
    public void showStreetControl(){
        Log.v(TAG, "showStreetControl()");
        // Shows the street field only when the reloaded list has streets.
        tvStreet.setVisibility(streetList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    //当前城市的地铁线路
    public void setMetroCurrentCityList(List<Metro> metros){
        // A null list keeps the previous lines.
        if (metros != null) metroCurrentCityList=metros;
    }
}
