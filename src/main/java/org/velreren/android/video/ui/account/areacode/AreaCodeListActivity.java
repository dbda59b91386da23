/*
 * Shows a selectable list of phone area codes in a RecyclerView with a side letter index. onCreate
 * picks the layout, orientation and lite flag from the KEY_STYLE extra, builds the views and empty
 * lists, fills a four-entry fallback from a string array, then loads the codes: first from a
 * preference cache younger than 15 days, otherwise from the network with the area type from
 * KEY_AREA_TYPE. Cache hits and network replies both end in onAreaCodesLoaded, which picks the
 * local, hot and full lists or falls back to the built-in entries, and passes them to showAreaList
 * to render. The error and no-network views retry the load on click.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.login2.AreaCallback;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.passportsdk.utils.ActivityRegistry;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;
import com.velreren.baselib.immersion.ImmersionHelper;

import app.region.RegionAdapter;
import app.region.RegionDecoration;

import com.iqiyi.passportsdk.iface.parser.AreaListParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.IndexBar;
import psdk.view.PTB;

/**
 * 手机区号选择界面
 */
public class AreaCodeListActivity extends PBActivity implements View.OnClickListener {
    /**
     * Parallel to REGION_KEYS and to the region-name string array: loadRegions reads index i of
     * all three, so the resource may hold at most four names before an
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] AREA_CODES = new String[]{"86", "886", "852", "853"};
    /**
     * Upper-cased with the default locale and stored as the third Region field of each built-in
     * entry.
     */
    public static final String[] REGION_KEYS = new String[]{"zhongguodalu", "taiwan", "xianggang", "aomen"};
    private TextView sideBarHint;

    private IndexBar indexBar;
    private RecyclerView recyclerView;
    /**
     * Built-in entries from loadRegions; when loading fails they become the whole hot list and the
     * first one becomes the local list.
     */
    private List<Region> defaultAreas;
    private List<Region> areaList;
    private List<Region> hotAreas;
    private List<Region> localAreas;
    private List<Region> displayList;
    /**
     * Initials of the full list, fed to the index bar; the TreeSet drops duplicates and keeps them
     * sorted.
     */
    private TreeSet<String> indexLetters;
    private TreeSet<String> letterSet;
    /**
     * 错误页面
     */
    private RelativeLayout errorLayout;
    /**
     * 无网络页面
     */
    private RelativeLayout noNetworkLayout;
    private RegionAdapter adapter;
    /**
     * Read from KEY_AREA_TYPE with default 1 and passed unchanged to the network request.
     */
    private int areaType;
    /**
     * True for styles 1 and 2; it selects the lite background colour and is handed to the
     * decoration and the index bar.
     */
    private boolean isLite;
    private LinearLayoutManager layoutManager;
    private RegionDecoration itemDecoration;

    private boolean isCacheValid() {
        boolean cacheValid = true;
        long recordTime = PassportPrefs.getAreaCodeMsgRecordTime();
        // The limit is 15 days in milliseconds, 15*24*60*60*1000 = 1,296,000,000; a record saved
        // 16 days ago, or never saved (time 0), counts as stale.
        if (System.currentTimeMillis() - recordTime > 15 * 24 * 60 * 60 * 1000L) {
            cacheValid = false;
        }
        // A fresh timestamp alone is not enough: the cached text must also be non-empty.
        return cacheValid && !StringUtils.isEmpty(PassportPrefs.getAreaCodeMsg());
    }

    private void loadRegions() {
        String[] names = getResources().getStringArray(R.array.psdk_phone_register_region_name);
        for (int i = 0; i < names.length; i++) {
            Region area = new Region(names[i], AREA_CODES[i],
                    REGION_KEYS[i].toUpperCase(Locale.getDefault()), "");
            defaultAreas.add(area);
        }
    }

    private void showAreaList() {
        // Returns early if the views were never bound.
        if (recyclerView == null) {
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        noNetworkLayout.setVisibility(View.GONE);
        // Initials are collected before sorting; order does not matter because the TreeSet sorts
        // them.
        if (areaList != null) {
            for (Region area : areaList) {
                String letter = area.init;
                indexLetters.add(letter);
            }
        }
        dismissLoading();
        // Display order is local entries, then hot entries, then the full list sorted by initial.
        displayList.addAll(localAreas);
        displayList.addAll(hotAreas);
        if (areaList != null) {
            Collections.sort(areaList, new Comparator<Region>() {
                @Override
                public int compare(Region areaCode, Region t1) {
                    // Plain String.compareTo on the initials, so ordering is by character code and
                    // case-sensitive.
                    return areaCode.init.compareTo(t1.init);
                }
            });
            displayList.addAll(areaList);
        }
        // The decoration receives the hot list separately from the display list, along with the
        // lite flag.
        itemDecoration = new RegionDecoration(this, displayList, hotAreas, isLite);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        adapter.setRegions(displayList);
        // The index bar gets the display list, the hot list and the sorted initials so that
        // tapping a letter can scroll through the shared layout manager.
        indexBar.setmSourceDatas(displayList, hotAreas, new ArrayList<>(indexLetters));
        indexBar.invalidate();
    }

    private void initStatusBar() {
        ImmersionHelper.with(this).statusBarView(R.id.status_bar_mask).init();
        // Dark status-bar text is requested only when the theme is not dark; only the default
        // style calls this.
        ImmersionHelper.with(this).statusBarDarkFont(!StringUtils.isThemeDark(this));
    }

    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sideBarHint = findViewById(R.id.tvSideBarHint);
        indexBar = findViewById(R.id.indexBar);

        int indexBackground;
        ColorTheme colorTheme = ThemeManager.getInstance().getTheme();
        if (isLite) {
            indexBackground = StringUtils.parseColor(colorTheme.liteBackgroundColor);
        } else {
            indexBackground = StringUtils.parseColor(colorTheme.backgroundColor);
        }
        indexBar.setBackgroundColor(indexBackground);
        indexBar.setIsLite(isLite)
                .setmPressedShowTextView(sideBarHint)//设置字母提示控件
                .setmLayoutManager(layoutManager);

        errorLayout = findViewById(R.id.phone_overseas_register_error_layout);
        errorLayout.setOnClickListener(this);

        PTB titleLayout = findViewById(R.id.phoneTitleLayout);
        titleLayout.getLeftBackImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        noNetworkLayout = findViewById(R.id.phone_overseas_register_not_network_layout);
        noNetworkLayout.setOnClickListener(this);

        // areaList and localAreas are not created here; onAreaCodesLoaded assigns them later.
        defaultAreas = new ArrayList<>();
        displayList = new ArrayList<>();
        hotAreas = new ArrayList<>();
        indexLetters = new TreeSet<>();
        letterSet = new TreeSet<>();

        // The adapter is attached to the RecyclerView only in showAreaList, after data arrives.
        adapter = new RegionAdapter(this);

        int bgColor;
        if (isLite) {
            bgColor = StringUtils.parseColor(colorTheme.liteBackgroundColor);
        } else {
            bgColor = StringUtils.parseColor(colorTheme.backgroundColor);
        }
        recyclerView.setBackgroundColor(bgColor);
        indexBar.setBackgroundColor(bgColor);
    }

    private void requestAreaCodes() {
        if (isCacheValid()) {
            String areaCodeMsg = PassportPrefs.getAreaCodeMsg();
            try {
                JSONObject areaCodeJsonObject = new JSONObject(areaCodeMsg);
                // A cache hit is parsed with AreaListParser(true) and returns here; a
                // JSONException falls through to the network path below.
                onAreaCodesLoaded(new AreaListParser(true).parse(areaCodeJsonObject));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // 缓存不可用或解析失败时从网络加载
        if (StringUtils.getNetworkInfo(this) == null) {
            // With no network info, only the no-network view is shown and no request is made;
            // tapping it retries through onClick.
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            noNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            // The loading dialog is dismissed inside showAreaList once either callback delivers.
            showLoadingDefault(getString(R.string.psdk_loading_wait));
            AreaCallback areaCodeCallback = new AreaCallback() {
                @Override
                public void onFailed() {
                    // Failure passes null so the built-in fallback lists are shown instead of an
                    // error page.
                    onAreaCodesLoaded(null);
                }

                @Override
                public void onSuccess(Map<String, List<Region>> map) {
                    onAreaCodesLoaded(map);
                }
            };
            PassportApiHelper.loadAreaCode(areaType, areaCodeCallback);
        }
    }

    private void registerEvents() {
        ActivityRegistry.register(this);
        // Attaches this screen to the account manager; unregisterEvents undoes both steps.
        PassportFacade.getAccountManager().attachActivity(this);
    }

    private void unregisterEvents() {
        ActivityRegistry.unregister(this);
        PassportFacade.getAccountManager().onDestroyActivity(this);
    }

    private void onAreaCodesLoaded(Map<String, List<Region>> map) {
        // Example: a failed request gives null, so localAreas holds only the first built-in entry,
        // hotAreas holds all four, and areaList keeps its previous value, null on the first load.
        if (map == null || map.size() < 1) {
            localAreas = new ArrayList<>();
            //加载本地.
            if (defaultAreas == null) {
                defaultAreas = new ArrayList<>();
            }
            if (defaultAreas.size() > 0) {
                localAreas.add(defaultAreas.get(0));
            }
            hotAreas = defaultAreas;
        } else {
            // A successful map is read by the keys "local", "areas" and "hotareas".
            localAreas = map.get("local");
            areaList = map.get("areas");
            hotAreas = map.get("hotareas");
        }
        showAreaList();
    }

    @Override
    public void finish() {
        // Closes with zero enter and exit animations.
        super.finishWithAnim(0, 0);
    }

    @Override
    public void onClick(View v) {
        // Both the error and no-network views retry the full load, cache first.
        if (v.getId() == R.id.phone_overseas_register_error_layout
                || v.getId() == R.id.phone_overseas_register_not_network_layout) {
            requestAreaCodes();
        }
    }

    /**
     * 控制是否显示手机登录全屏
     */
    private boolean fullscreenStyle;

    /**
     * Set only in onCreate when KEY_STYLE is 2.
     */
    public boolean isFullscreenStyle() {
        return fullscreenStyle;
    }

    public void setFullscreenStyle(boolean fullscreen) {
        this.fullscreenStyle = fullscreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is the default portrait page, 1 the lite portrait page, 2 the lite landscape
        // full-screen page.
        int style = StringUtils.getIntExtraSafe(getIntent(), "KEY_STYLE", 0);
        // 控制手机登录是否全屏显示
        if (style == 2) {
            setFullscreenStyle(true);
        }

        if (isFullscreenStyle()) {
            // The full-screen theme is set before setContentView so that it applies to the
            // inflated layout.
            setTheme(R.style.psdk_lite_fullscreen);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (style == 1) {
            // Only style 1 registers events; onDestroy reads the extra again to unregister just
            // that case.
            registerEvents();
            setContentView(R.layout.psdk_lite_areacode);
            isLite = true;
        } else if (style == 2) {
            setContentView(R.layout.psdk_lite_areacode_landscape);
            isLite = true;
        } else {
            setContentView(R.layout.psdk_overseas_register);
            isLite = false;
            initStatusBar();
        }
        areaType = StringUtils.getIntExtraSafe(getIntent(), "KEY_AREA_TYPE", 1);

        initViews();

        // Runs after initViews, which creates defaultAreas, and before requestAreaCodes, whose
        // failure path reads it.
        loadRegions();
        requestAreaCodes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The style is read again from the intent rather than stored, matching the check in
        // onCreate.
        int style = StringUtils.getIntExtraSafe(getIntent(), "KEY_STYLE", 0);
        if (style == 1) {
            unregisterEvents();
        }
    }
}
