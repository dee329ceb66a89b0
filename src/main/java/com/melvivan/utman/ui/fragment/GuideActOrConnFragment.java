/*
 * Shows a device guide as a row of pages in a pager, each page with a title, body text, an image
 * and, for some device types, an extra note or three help links. A numeric guide type read in
 * onCreate decides which pages buildGuideItems puts into guideList. That same list is handed by
 * reference to the inner HomeGuideAdapter, which inflates one view per entry. The next button, the
 * toolbar back arrow and onBackPressed move the pager by hand through currentIndex and relabel the
 * button. While the fragment is resumed, a bus event of type 5 pops it.
 */
package com.melvivan.utman.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melvivan.base.utils.SystemUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.RxBus;
import com.melvivan.utman.R;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.beans.BusEvent;
import com.melvivan.utman.beans.GuideBean;
import com.melvivan.utman.helper.GlideProvider;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

public class GuideActOrConnFragment extends HjBaseFragment implements View.OnClickListener {
    /**
     * Bus subscription opened in onResume and disposed in onPause, so onBusEvent runs only while
     * the fragment is resumed.
     */
    private Disposable subscription;
    @BindView(R.id.guide_all_viewPager)
    NoScrollViewPager guide_all_viewPager;

    /**
     * Filled once by buildGuideItems and then read by the adapter through the same reference, so
     * getCount and the index checks in onClick and onBackPressed all see one size.
     */
    private List<GuideBean> guideList = new ArrayList<>();
    @BindView(R.id.to_the_next)
    Button to_the_next;
    @BindView(R.id.connect_success)
    TextView connect_success;

    @BindView(R.id.tv_net_active_help)
    TextView tv_net_active_help;

    @BindView(R.id.tv_other_device_active)
    TextView tv_other_device_active;

    @BindView(R.id.common_tool_bar)
    Toolbar mToolBar;

    /**
     * Index of the page the pager shows, kept by hand rather than read back from the pager;
     * onClick keeps it at or below guideList.size() - 1 and onBackPressed at or above 0.
     */
    private int currentIndex = 0;

    /**
     * Guide type code that selects the page set; 5 is the default and also the value that triggers
     * lookup from the selected device in onCreate.
     */
    private int guideType = 5;

    public static GuideActOrConnFragment newInstance() {
        return new GuideActOrConnFragment();
    }

    public GuideActOrConnFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without a "type" key, the type stays 5 and falls through to the
        // device lookup below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            guideType = bundle.getInt("type", 5);
        }

        // Type 5 is resolved from the currently selected device.
        if (guideType == 5) {
            // Whatever typeForDevice returns is used as is; a code with no branch in
            // buildGuideItems leaves guideList empty.
            guideType = ActiveFragment.typeForDevice(HJDeviceManager.getInstance().getSelectedHJDevice());
        }
        MelvivanLog.info("HouseBeginPresenter", "onCreate type:%s", guideType);
    }

    @Override
    protected void initViews() {
        // setupViews comes first so the button, links and toolbar are wired. buildGuideItems may
        // then relabel and hide the next button. setupViewPager must come last because the adapter
        // counts guideList when the pager asks for pages.
        setupViews();
        buildGuideItems();
        setupViewPager();
    }

    private void setupViewPager() {
        // The activity is the adapter's context for inflating pages and loading images.
        HomeGuideAdapter homeGuideAdapter = new HomeGuideAdapter(getActivity(), guideList);
        guide_all_viewPager.setAdapter(homeGuideAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void buildGuideItems() {
        // For types 0 to 3 and the second page of type 4, a non-Chinese locale picks the drawable
        // with the _en suffix and any other locale picks the plain one; later branches use one
        // image for every locale.
        boolean isNonChinese = SystemUtils.isNonChineseLocale();
        MelvivanLog.info("HouseBeginPresenter", "type:%s", guideType);
        // Each branch appends a fixed list of pages: types 0, 1, 2, 3, 7, 9 and 10 get three
        // pages, 6 and 12 share three, 8 and 11 share four, 4 gets two, and 5, 201, 202, 203 and
        // 204 get one. Any other code adds nothing, so the pager stays empty.
        if (guideType == 0) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_kmax_help1), getString(R.string.guide_fragment_kmax_help1_body),
                    isNonChinese ? R.drawable.kmax1_en : R.drawable.kmax1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.guide_fragment_kmax_help2), getString(R.string.guide_fragment_kmax_help2_body),
                    isNonChinese ? R.drawable.kmax2_en : R.drawable.kmax2);
            guideList.add(guideBean2);
            GuideBean guideBean5 = new GuideBean(getString(R.string.guide_fragment_kmax_help5), getString(R.string.guide_fragment_kmax_help5_body),
                    isNonChinese ? R.drawable.kmax5_en : R.drawable.kmax5);
            guideList.add(guideBean5);
        } else if (guideType == 3) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_thrid_hand_help1), getString(R.string.guide_fragment_thrid_hand_help1_body),
                    isNonChinese ? R.drawable.third_handle_en : R.drawable.third_handle);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.guide_fragment_thrid_hand_help2), getString(R.string.guide_fragment_thrid_hand_help2_body),
                    isNonChinese ? R.drawable.third_handle_en : R.drawable.third_handle);
            guideList.add(guideBean2);
            GuideBean guideBean3 = new GuideBean(getString(R.string.guide_fragment_thrid_hand_help3), getString(R.string.guide_fragment_thrid_hand_help3_body),
                    isNonChinese ? R.drawable.m2_4_en : R.drawable.m2_4);
            guideList.add(guideBean3);
        } else if (guideType == 1) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_m2_help1), getString(R.string.guide_fragment_m2_help1_body),
                    isNonChinese ? R.drawable.m2_1_en : R.drawable.m2_1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.guide_fragment_m2_help2), getString(R.string.guide_fragment_m2_help2_body),
                    isNonChinese ? R.drawable.m2_2_en : R.drawable.m2_2);
            guideList.add(guideBean2);
            GuideBean guideBean4 = new GuideBean(getString(R.string.guide_fragment_m2_help4), getString(R.string.guide_fragment_m2_help4_body),
                    isNonChinese ? R.drawable.m2_4_en : R.drawable.m2_4);
            guideList.add(guideBean4);
        } else if (guideType == 2) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_npro_help1), getString(R.string.guide_fragment_npro_help1_body),
                    isNonChinese ? R.drawable.npro1_en : R.drawable.npro1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.guide_fragment_npro_help2), getString(R.string.guide_fragment_npro_help2_body),
                    isNonChinese ? R.drawable.npro2_en : R.drawable.npro2);
            guideList.add(guideBean2);
            GuideBean guideBean4 = new GuideBean(getString(R.string.guide_fragment_npro_help4), getString(R.string.guide_fragment_npro_help4_body),
                    isNonChinese ? R.drawable.npro4_en : R.drawable.npro4);
            guideList.add(guideBean4);
        } else if (guideType == 5) {
            // This is the only branch that passes an extra text, so instantiateItem shows that
            // note and no help links on this page.
            GuideBean guideBean = new GuideBean(getString(R.string.guide_fragment_xiaoy_active_help1), getString(R.string.guide_fragment_xiaoy_active_help1_body),
                    isNonChinese ? R.drawable.xiaoy_active_1_en : R.drawable.xiaoy_active_1, getString(R.string.guide_fragment_xiaoy_active_help1_body_extra));
            guideList.add(guideBean);
            // With a single page, the first page is also the last, so the button gets the final
            // label at once and updateNextButton hides it.
            to_the_next.setText(R.string.guide_fragment_to_active);
            updateNextButton();
        } else if (guideType == 4) {
            // Both type-4 pages carry the same three help links, which instantiateItem shows
            // because these beans have no extra text.
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_kmax_active_help1), getString(R.string.guide_fragment_kmax_active_help1_body),
                    R.drawable.kmaxact, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean1);

            GuideBean guideBean2 = new GuideBean(getString(R.string.guide_fragment_kmax_active_help2), getString(R.string.guide_fragment_kmax_active_help2_body),
                    isNonChinese ? R.drawable.active_kmax2_en : R.drawable.active_kmax2, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean2);
        } else if (guideType == 201) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_kmax2_active_help2), getString(R.string.guide_fragment_kmax2_active_help2_body),
                    R.drawable.kmax2act, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean1);
            to_the_next.setText(R.string.guide_fragment_to_active);
            updateNextButton();
        } else if (guideType == 204) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_d3_active_help2), getString(R.string.guide_fragment_d3_active_help2_body),
                    R.drawable.kmax2act, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean1);
            to_the_next.setText(R.string.guide_fragment_to_active);
            updateNextButton();
        } else if (guideType == 202) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_king1_active_help2), getString(R.string.guide_fragment_king1_active_help2_body),
                    R.drawable.k1act, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean1);
            to_the_next.setText(R.string.guide_fragment_to_active);
            updateNextButton();
        } else if (guideType == 203) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.guide_fragment_k3_active_help2), getString(R.string.guide_fragment_k3_active_help2_body),
                    R.drawable.k1act, "http://bbs.forum.example/forum.php?mod=viewthread&tid=775&extra=", "http://bbs.forum.example/forum.php?mod=viewthread&tid=777&page=1&extra=#pid1388",
                    "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1");
            guideList.add(guideBean1);
            to_the_next.setText(R.string.guide_fragment_to_active);
            updateNextButton();
        } else if (guideType == 6 || guideType == 12) {
            // Types 6 and 12 share one page set, as do 8 and 11 below; the image ids are fixed for
            // every locale.
            GuideBean guideBean1 = new GuideBean(getString(R.string.device_king1_guide_title_1), getString(R.string.device_king1_guide_1), R.drawable.king1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.device_king1_guide_title_3), getString(R.string.device_king1_guide_3), R.drawable.animated_unbond_king3);
            guideList.add(guideBean2);
            GuideBean guideBean3 = new GuideBean(getString(R.string.device_king1_guide_title_5), getString(R.string.device_king1_guide_5), R.drawable.king5);
            guideList.add(guideBean3);
        } else if (guideType == 8 || guideType == 11) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.device_touch_guide_title_1), getString(R.string.device_xmax_guide_1), R.drawable.kmax2_1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.device_touch_guide_title_2), getString(R.string.device_xmax_guide_2), R.drawable.animated_unbond_kmax2);
            guideList.add(guideBean2);
            GuideBean guideBean = new GuideBean(getString(R.string.device_kmax2_title_1), getString(R.string.device_kmax2_guide_1), R.drawable.kmax2_3);
            guideList.add(guideBean);
            GuideBean guideBean3 = new GuideBean(getString(R.string.device_touch_guide_title_3), getString(R.string.device_xmax_guide_3), R.drawable.kmax2_4);
            guideList.add(guideBean3);
        } else if (guideType == 7) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.device_touch_guide_title_1), getString(R.string.device_touch_guide_1), R.drawable.touch1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.device_touch_guide_title_2), getString(R.string.device_touch_guide_2), R.drawable.touch2);
            guideList.add(guideBean2);
            GuideBean guideBean3 = new GuideBean(getString(R.string.device_touch_guide_title_3), getString(R.string.device_touch_guide_3), R.drawable.touch3);
            guideList.add(guideBean3);
        } else if (guideType == 9) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.device_touch_guide_title_1), getString(R.string.device_xmax_guide_1), R.drawable.xmax1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.device_touch_guide_title_2), getString(R.string.device_xmax_guide_2), R.drawable.xmax2);
            guideList.add(guideBean2);
            GuideBean guideBean3 = new GuideBean(getString(R.string.device_touch_guide_title_3), getString(R.string.device_xmax_guide_3), R.drawable.xmax3);
            guideList.add(guideBean3);
        } else if (guideType == 10) {
            GuideBean guideBean1 = new GuideBean(getString(R.string.device_nano_guide_title_1), getString(R.string.device_nano_guide_1), R.drawable.nano1);
            guideList.add(guideBean1);
            GuideBean guideBean2 = new GuideBean(getString(R.string.device_nano_guide_title_2), getString(R.string.device_nano_guide_2), R.drawable.animated_unbond_nano2);
            guideList.add(guideBean2);
            GuideBean guideBean3 = new GuideBean(getString(R.string.device_nano_guide_title_3), getString(R.string.device_nano_guide_3), R.drawable.nano3);
            guideList.add(guideBean3);
        }
    }

    private void setupViews() {
        // Page changes in this class come only from setCurrentItem in onClick and onBackPressed.
        guide_all_viewPager.setScrollble(false);
        guide_all_viewPager.setOffscreenPageLimit(guideList.size());
        // INVISIBLE, not GONE, so the help link keeps its layout space for every type other than
        // 5.
        if (guideType != 5) {
            tv_net_active_help.setVisibility(View.INVISIBLE);
        }
        tv_net_active_help.setOnClickListener(this);
        // Lets links inside the help text react to taps, on top of the click listener set above.
        tv_net_active_help.setMovementMethod(LinkMovementMethod.getInstance());
        to_the_next.setOnClickListener(this);
        tv_other_device_active.setOnClickListener(this);
        // The toolbar back arrow follows the same path as the back key, stepping one page back or
        // finishing at page 0.
        mToolBar.setNavigationOnClickListener(this::onNavigationClick);
        mToolBar.setTitle(R.string.guide_fragmnet_device_active);
    }


    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new subscription is made on each resume; the one from the previous resume was disposed
        // in onPause.
        subscription = RxBus.getInstance().observe(BusEvent.class)
                .subscribe(this::onBusEvent);
    }

    private void onBusEvent(BusEvent event) {
        // Only type 5 events close the guide; other event types are ignored.
        if (event.getType() == 5) {
            MelvivanLog.info("HouseBeginPresenter", "close Guide act or conn fragment");
            popFragment();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Null only if onPause runs before any onResume.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_the_next:
                // Advances one page unless already on the last one, so currentIndex never passes
                // guideList.size() - 1.
                if (currentIndex < guideList.size() - 1) {
                    guide_all_viewPager.setCurrentItem(++currentIndex);
                }
                // The button's label is the state: once it reads the final label, a tap finishes
                // the activity instead of relabelling.
                if (getString(R.string.guide_fragment_to_active).equals(to_the_next.getText())) {
                    getActivity().finish();
                    return;
                }
                // With three pages, the first tap moves 0 to 1 and keeps the next label; the
                // second moves 1 to 2, sets the final label and so hides the button.
                if (currentIndex == guideList.size() - 1) {
                    to_the_next.setText(R.string.guide_fragment_to_active);
                    updateNextButton();
                } else {
                    to_the_next.setText(R.string.drag_view_setting_bar_btn_next);
                    updateNextButton();
                }
                break;
            case R.id.tv_other_device_active:
                // Opens the activation screen with auto mode off, on top of this fragment.
                ActiveFragment activeFragment = new ActiveFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("ActiveFragment_auto", false);
                activeFragment.setArguments(bundle);
                startFragment(activeFragment);
                break;
            case R.id.tv_net_active_help:
                // Opens the web route with a fixed forum page and the activation-issues title, the
                // same route the adapter's link taps use.
                ARouter.getInstance().build("/ui/activity/web")
                        .withString("web_extra_url", "http://bbs.forum.example/forum.php?mod=viewthread&tid=755&extra=page%3D1")
                        .withString("web_extra_title", getString(R.string.activity_title_activate_issues))
                        .navigation();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void updateNextButton() {
        // Visibility follows the label: the final label hides the button (keeping its space) and
        // any other label shows it. Every relabelling in this class calls this right after
        // setText.
        if (getString(R.string.guide_fragment_to_active).equals(to_the_next.getText().toString())) {
            if (to_the_next != null) {
                to_the_next.setVisibility(View.INVISIBLE);
            }
        } else {
            if (to_the_next != null) {
                to_the_next.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public boolean onBackPressed() {
        MelvivanLog.info("HouseBeginPresenter", "onBack:" + currentIndex);
        // The connect-success text is hidden on every back step, whatever page is shown.
        if (connect_success != null) {
            connect_success.setVisibility(View.GONE);
        }
        // Steps back one page, or finishes the activity when already on page 0; currentIndex never
        // goes below 0.
        if (currentIndex > 0) {
            guide_all_viewPager.setCurrentItem(--currentIndex);

        } else if (currentIndex == 0) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
        // Relabels for the new position. With three pages, going back from 2 to 1 restores the
        // next label and shows the button. With one page, index 0 equals size - 1, so the final
        // label is set again. With an empty list, size - 1 is -1, so the next label is used.
        if (currentIndex == guideList.size() - 1) {
            if (to_the_next != null) {
                to_the_next.setText(R.string.guide_fragment_to_active);
            }
            updateNextButton();
        } else {
            if (to_the_next != null) {
                to_the_next.setText(R.string.drag_view_setting_bar_btn_next);
            }
            updateNextButton();
        }
        // Returns true on every path.
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_guide_connect;
    }


    /**
     * Pager adapter whose page objects are the inflated views themselves, built on demand from the
     * shared guide list.
     */
    public class HomeGuideAdapter extends PagerAdapter {
        private Context context;
        private List<GuideBean> guides;

        public HomeGuideAdapter(Context context, List<GuideBean> guides) {
            this.context = context;
            this.guides = guides;
        }

        @Override
        public int getCount() {
            // Reads the live list, so the page count is whatever buildGuideItems added before the
            // adapter was set.
            return guides.size();
        }

        private void openWebLink(String url) {
            ARouter.getInstance().build("/ui/activity/web")
                    .withString("web_extra_url", url)
                    .withString("web_extra_title", getString(R.string.activity_title_activate_issues))
                    .navigation();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view it added, so a page matches its key only by
            // identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so it can be added to the container explicitly below,
            // which the pager requires before the view is returned.
            View homeGuideWindow = LayoutInflater.from(context).inflate(R.layout.guide_all_layout, container, false);
            TextView titleText = (TextView) homeGuideWindow.findViewById(R.id.title);
            TextView bodyText = (TextView) homeGuideWindow.findViewById(R.id.body_text);
            ImageView showImg = (ImageView) homeGuideWindow.findViewById(R.id.show_img);
            View repairText = homeGuideWindow.findViewById(R.id.to_device_repair);
            titleText.setText(guides.get(position).getTitle());
            bodyText.setText(guides.get(position).getBodyText());
            TextView tvLink1 = homeGuideWindow.findViewById(R.id.qa1);
            TextView tvLink2 = homeGuideWindow.findViewById(R.id.qa2);
            TextView tvLink3 = homeGuideWindow.findViewById(R.id.qa3);
            TextView tvExtraText = homeGuideWindow.findViewById(R.id.extra_text);
            // A non-empty extra text wins; the three help links appear only when there is no extra
            // text and link1 is non-empty, and all three are shown together based on link1 alone.
            if (!guides.get(position).getExtraText().equals("")) {
                tvExtraText.setText(guides.get(position).getExtraText());
            } else if (!guides.get(position).getLink1().equals("")) {
                tvLink1.setVisibility(View.VISIBLE);
                tvLink2.setVisibility(View.VISIBLE);
                tvLink3.setVisibility(View.VISIBLE);
                tvLink1.setOnClickListener(v -> onLink1Click(position, v));
                tvLink2.setOnClickListener(v -> onLink2Click(position, v));
                tvLink3.setOnClickListener(v -> onLink3Click(position, v));

            }
            // The repair link is shown only on pages whose image is R.drawable.kmax2, the
            // non-English second page of type 0.
            if (R.drawable.kmax2 == guides.get(position).getImgId()) {
                repairText.setVisibility(View.VISIBLE);
            } else {
                repairText.setVisibility(View.GONE);
            }
            // Images are loaded with no disk cache, so each inflated page loads its image again.
            GlideProvider.with(context)
                    .load(guides.get(position).getImgId())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(showImg);
            // The repair link's listener is empty, so tapping it does nothing.
            repairText.setOnClickListener(this::onRepairClick);
            container.addView(homeGuideWindow);
            return homeGuideWindow;
        }

        private void onLink1Click(int position, View v) {
            // The URL is looked up by position at tap time, from the same list that built the
            // page.
            String url = guides.get(position).getLink1();
            openWebLink(url);
        }

        private void onLink2Click(int position, View v) {
            String url = guides.get(position).getLink2();
            openWebLink(url);
        }

        private void onLink3Click(int position, View v) {
            String url = guides.get(position).getLink3();
            openWebLink(url);
        }

        // The repair link has no action.
        private void onRepairClick(View v) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view returned by instantiateItem, which is also the page key.
            container.removeView((View) object);
        }
    }

}
