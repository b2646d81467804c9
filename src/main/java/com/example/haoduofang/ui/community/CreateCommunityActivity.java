/*
 * Lets the user create a new community. Province, city and county come from the extras or, when no
 * city is given, from the main activity's current location. The county center is requested at
 * start and passed to the map picker as its starting point. The picked position and address arrive
 * in onActivityResult. onClick_Create checks login, name and position before sending, and
 * handleCreateCommunity returns the first created community as the activity result, then closes.
 */
package com.example.haoduofang.ui.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.example.haoduofang.MainActivity;
import com.example.haoduofang.R;
import com.example.haoduofang.ui.map.MapSelectActivity;
import com.example.haoduofang.ui.pojo.CommunityBase;
import com.example.haoduofang.ui.pojo.MapLocation;
import com.example.haoduofang.util.NetHandle;

import java.util.List;

/**
 * 创建小区：所在区县(中心点)、名称、地址、地图上选取的位置
 * 成功后与小区搜索的选取结果一样返回 CommunityBase、Community、Address、lat、lon
 */
public class CreateCommunityActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "CreateCommunityActivity";
    String province = "";
    String city = "";
    String county = "";
    /**
     * County center, 0 until handleGetCountyLatLon runs; it is only passed to the map as the
     * starting point.
     */
    double countyLat = 0;
    double countyLon = 0;
    /**
     * Picked position; both values 0 means nothing has been picked yet, which onClick_Create
     * rejects.
     */
    double lat = 0;
    double lon = 0;
    EditText etName;
    EditText etAddress;
    TextView tvLatLon;
    RadioButton rbBuilding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_create_community);
        findViewById(R.id.main).setBackground(ContextCompat.getDrawable(this, R.drawable.gradient_background));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            province = extras.getString("province", "");
            city = extras.getString("city", "");
            county = extras.getString("county", "");
            // Only the exact housetype 写字楼 preselects the building option; otherwise the layout
            // default stays.
            if ("写字楼".equals(extras.getString("housetype"))) {
                ((RadioButton) findViewById(R.id.rb_building)).setChecked(true);
            }
        }
        // 没有指定时用当前城市
        if (city.isEmpty()) {
            // All three names are replaced together, so a province or county given without a city
            // is discarded.
            province = MainActivity.instance.getProvinceName();
            city = MainActivity.instance.getCityName();
            county = MainActivity.instance.getCountyName();
        }

        etName = findViewById(R.id.et_name);
        etAddress = findViewById(R.id.et_address);
        tvLatLon = findViewById(R.id.tv_latlon);
        rbBuilding = findViewById(R.id.rb_building);
        ((TextView) findViewById(R.id.tv_county)).setText(province + " " + city + " " + county);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.btn_selectpoint).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        // 区县中心点，作为地图选取的起点
        NetHandle.net_sendGetCountyLatLon(this, city, county);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
    }

    public void handleGetCountyLatLon(MapLocation mapLocation) {
        countyLat = mapLocation.lat;
        countyLon = mapLocation.lon;
    }

    public void startMapSelect() {
        Intent intent = new Intent(this, MapSelectActivity.class);
        intent.putExtra("SelectType", MainActivity.SELECT_TYPE_ADDRESS);
        intent.putExtra("HaveMetro", false);
        intent.putExtra("lat", lat);
        intent.putExtra("lon", lon);
        intent.putExtra("countylat", countyLat);
        intent.putExtra("countylon", countyLon);
        intent.putExtra("Selection", "");
        // The request code is SELECT_TYPE_ADDRESS, which onActivityResult checks.
        startActivityForResult(intent, MainActivity.SELECT_TYPE_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty result leaves the earlier position and address untouched.
        if (requestCode != MainActivity.SELECT_TYPE_ADDRESS || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bundle extras = data.getExtras();
        lat = extras.getDouble("lat");
        lon = extras.getDouble("lon");
        String address = extras.getString("Address", "");
        // Every occurrence of the province and city names is removed, since they are shown
        // separately; for example, province P, city C and address PC Road 1 leave Road 1.
        etAddress.setText(address.replace(province, "").replace(city, ""));
        // Six decimals; for example, 31.2 is shown as 31.200000.
        tvLatLon.setText(String.format("位置：%.6f, %.6f", lat, lon));
    }

    public void onClick_Create() {
        if (!MainActivity.instance.getIsLogin()) {
            MainActivity.instance.showToast(this, "请先登录");
            return;
        }
        String name = etName.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        if (name.isEmpty()) {
            MainActivity.instance.showToast(this, "请输入小区名称");
            return;
        }
        // Only both coordinates equal to 0 count as unset; a point with just one 0 coordinate
        // passes.
        if (lat == 0 && lon == 0) {
            MainActivity.instance.showToast(this, "请在地图上选取小区的位置");
            return;
        }
        // The building option maps to type 大厦, which CommunityActivity shows as an office
        // building.
        String type = rbBuilding.isChecked() ? "大厦" : "小区";
        NetHandle.net_sendCreateCommunity(this, province, city, county, name, address, lat, lon, type);
    }

    // 创建成功，返回新小区
    public void handleCreateCommunity(List<CommunityBase> list) {
        // A null or empty result leaves the screen open without a message.
        if (list == null || list.isEmpty()) {
            return;
        }
        // Only the first element is used if several come back.
        CommunityBase communityBase = list.get(0);
        MainActivity.instance.showToast(this, "创建小区成功");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CommunityBase", communityBase);
        bundle.putString("Address", communityBase.address);
        bundle.putString("Community", communityBase.name);
        bundle.putDouble("lat", communityBase.latitude);
        bundle.putDouble("lon", communityBase.longitude);
        intent.putExtras(bundle);
        // Back finishes without setResult, so in that case the caller gets RESULT_CANCELED.
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.btn_selectpoint) {
            startMapSelect();
        } else if (id == R.id.btn_ok) {
            onClick_Create();
        }
    }
}
