/*
 * Shows a country dialing-code picker: entries from a JSON asset are sorted, split into A–Z groups
 * by inserted letter headers, and listed beside a letter SideBar. getCodeList builds the list and
 * records each header's index in mIndexs, which the sidebar listener then uses as scroll targets.
 * The result stays RESULT_CODE_FAIL unless a row of item type 1 is tapped.
 */
package com.melvivan.utman.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.CountryCodeAdapter;
import com.melvivan.utman.base.HjBaseActivity;
import com.melvivan.utman.beans.CountryCodeBean;
import com.melvivan.utman.widget.SideBar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.touch.StatusBarUtils;
import app.touch.JsonUtils;

public class CountryCodeActivity extends HjBaseActivity {

    public static final String EXTRA_COUNTRY_CODE = "CountryCodeActivity.EXTRA_COUNTRY_CODE";
    /**
     * Callers must compare against these constants, not Activity.RESULT_OK, whose value -1 equals
     * RESULT_CODE_FAIL.
     */
    public static final int RESULT_CODE_SUCCESS = 0;
    public static final int RESULT_CODE_FAIL = -1;
    private final String[] letters = {
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z",
    };
    public static final int REQ_CODE_CHOOSE_COUNTRY = 600;

    @BindView(R.id.rv_codes)
    RecyclerView mRvCodes;

    @BindView(R.id.sidebar)
    SideBar sidebar;

    /**
     * Index of each inserted letter header in codeBeans, in letter order; sidebar position p
     * scrolls to entry p of this list.
     */
    private ArrayList<Integer> mIndexs = new ArrayList<>(letters.length);
    private List<CountryCodeBean> codeBeans;

    @Override
    public int setContentViewRes() {
        return R.layout.activity_country_code;
    }

    @Override
    public void initContentView() {
        StatusBarUtils.setStatusBar(this, Color.WHITE, true);
        findViewById(R.id.img_back).setOnClickListener(v -> onBackPressed());

        codeBeans = getCodeList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCodes.setLayoutManager(layoutManager);
        CountryCodeAdapter adapter = new CountryCodeAdapter(codeBeans);
        mRvCodes.setAdapter(adapter);
        adapter.bindToRecyclerView(mRvCodes);


        MelvivanLog.info("itemcount:" + adapter.getItemCount() + " datasize:" + adapter.getData().size());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only type 1 rows finish the screen; a tel of "86" is returned as "+86".
                CountryCodeBean model = codeBeans.get(position);
                if (model.getItemType() == 1) {
                    finishWithCountryCode("+" + model.getTel());
                }
            }
        });
    }

    @Override
    public void initOthers() {
        // Default so that any exit without a pick reports failure.
        setResult(RESULT_CODE_FAIL);
        sidebar.setmLetters(letters);
        sidebar.setOnSideBarTouchListener(new SideBar.OnSideBarTouchListener() {
            @Override
            public void onTouch(String letter, int position) {
                MelvivanLog.info("touched letter:" + letter + " position:" + position);
                mRvCodes.smoothScrollToPosition(mIndexs.get(position));
            }
        });
    }



    /**
     * 读取assets/json/countrycode.txt的国家码数据，排序后按首字母（A-Z）插入分组标题
     */
    private List<CountryCodeBean> getCodeList() {

        String str = getFromAssets("json/countrycode.txt");

        List<CountryCodeBean> mList = JsonUtils.parseList(str, CountryCodeBean.class);

        // The grouping below relies on this order following the letter field it tests: pinyin in
        // the dev environment, English name otherwise.
        Collections.sort(mList);   //list排序
        int cur = 0;

        //1.插入第一个字母A
        mList.add(cur, new CountryCodeBean(letters[cur]));
        mIndexs.add(cur);

        //2.开始分类插入，（mList）已经是排序好的
        int last = cur + 1;
        // For each letter but Z, scan from last for the first entry not starting with it and
        // insert the next letter's header there. E.g. sorted Albania, Brazil, Canada become [A,
        // Albania, Brazil, Canada]; Brazil at index 2 fails the A test, so header B goes in at 2
        // and 2 is recorded.
        for (int letterNum = 0; letterNum < letters.length - 1; letterNum++) {
            //查找下一个首字母等于插入字母的索引(注意索引从last开始，否则找到一个后会一直找下去)
            for (int i = last; i < mList.size(); i++) {
                String firstLetter;
                if (ServerConfig.isDevEnvironment()) {
                    firstLetter = mList.get(i).getPinyin();
                } else {
                    firstLetter = mList.get(i).getEn();
                }
                if (firstLetter != null && !firstLetter.toUpperCase().startsWith(letters[letterNum])) {
                    cur = i;
                    mList.add(cur, new CountryCodeBean(letters[letterNum + 1]));
                    mIndexs.add(cur);
                    // Later scans start at this header, so earlier groups are not scanned again.
                    last = cur;
                    break;
                }
            }
        }

        // Dev environment only; each add at index 0 pushes the earlier ones down, so the final
        // order is 86, 852, 853, 886.
        if (ServerConfig.isDevEnvironment()){
            //3.将中国插入到首位
            mList.add(0, new CountryCodeBean("", "中国台湾", "", "886", "zgtw"));//中国台湾区号886
            mList.add(0, new CountryCodeBean("", "中国澳门", "", "853", "zgam"));//中国澳门区号853
            mList.add(0, new CountryCodeBean("", "中国香港", "", "852", "zgxg"));//中国香港区号852
            mList.add(0, new CountryCodeBean("", "中国大陆", "", "86", "zgdl"));//中国大陆区号86

            //4.首位插入了中国，字母索引全部往后移动4
            for (int i = 0; i < mIndexs.size(); i++) {
                // Four entries were prepended, so header A moves from 0 to 4, and every other
                // header likewise.
                mIndexs.set(i, mIndexs.get(i) + 4);
            }
        }

        MelvivanLog.info(Arrays.toString(mList.toArray()));
        return mList;
    }

    /**
     * Joins all lines with line breaks dropped; on any failure it prints the stack trace and
     * returns null, which getCodeList passes on to the parser.
     */
    public String getFromAssets(String fileName) {

        try (InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null) {
                Result += line;
            }
            return Result;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Replaces the default failure result with success plus the code, then closes the screen.
     */
    private void finishWithCountryCode(String countryCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        setResult(RESULT_CODE_SUCCESS, intent);
        finish();
    }
}
