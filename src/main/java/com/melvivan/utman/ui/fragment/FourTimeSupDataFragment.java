/*
 * Edits one FourTimeFireSupBean passed in through the fragment arguments: a vertical and a
 * horizontal list of sections, plus a title and a description. initExtras reads the bean and pads
 * or trims each list to 15 entries. It then hands the lists to SupDataSectionAdapter and copies
 * text edits straight into the bean. The two buttons toggle which list is visible. Save passes the
 * edited bean to the host FourSupActivity and removes the fragment, while back removes it without
 * saving. Sizing uses a 360dp height basis through CustomAdapt.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SupDataSectionAdapter;
import com.melvivan.utman.base.HjBaseFragment;
import com.melvivan.utman.drag.FourSupActivity;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CustomAdapt;

public class FourTimeSupDataFragment extends HjBaseFragment implements CustomAdapt {

  @BindView(R.id.mBtnVertical) Button mBtnVertical;
  @BindView(R.id.mBtnHor) Button mBtnHor;
  @BindView(R.id.mVerRecycler) RecyclerView mVerRecycler;
  @BindView(R.id.mHorRecycler) RecyclerView mHorRecycler;
  @BindView(R.id.fm_back) FrameLayout fmBack;
  @BindView(R.id.mSaveBtn) Button mSaveBtn;
  @BindView(R.id.mTitle) EditText mTitle;
  @BindView(R.id.mDesc) EditText mDesc;

  /**
   * The text watchers below change this bean in place, and the same bean is handed to the host
   * activity on save.
   */
  private FourTimeFireSupBean supData;

  /**
   * Stores the bean under the "supData" key, which initSupData reads back.
   */
  public static FourTimeSupDataFragment newInstance(FourTimeFireSupBean supBean) {

    Bundle args = new Bundle();
    args.putParcelable("supData", supBean);

    FourTimeSupDataFragment fragment = new FourTimeSupDataFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override protected int getLayoutRes() {
    return R.layout.fragment_four_time_sup_data;
  }

  @Override protected void initViews() {
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mVerRecycler.setLayoutManager(layoutManager);

    LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mHorRecycler.setLayoutManager(layoutManager2);
  }

  @Override protected void initExtras() {
    super.initExtras();
    initSupData();
    // true marks the vertical adapter and false the horizontal one, and each adapter gets the list
    // held by supData itself.
    mVerRecycler.setAdapter(new SupDataSectionAdapter(supData.getSupSectionsVer(), true));
    mHorRecycler.setAdapter(new SupDataSectionAdapter(supData.getSupSectionsHor(), false));
    mTitle.setText(supData.gunName);
    mTitle.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Writes each change into the bean at once, so saving needs no further read of the text
      // field.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        supData.gunName = s.toString();
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });

    mDesc.setText(supData.desc);
    mDesc.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        supData.desc = s.toString();
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * A missing list is created before padding, so both lists end up with exactly 15 entries
   * whatever arrived in the arguments.
   */
  private void initSupData() {
    if (getArguments() != null) {
      supData = getArguments().getParcelable("supData");
    }
    if (supData.getSupSectionsVer() == null) {
      supData.setSupSectionsVer(new ArrayList<>(15));
    }
    if (supData.getSupSectionsHor() == null) {
      supData.setSupSectionsHor(new ArrayList<>(15));
    }
    padSections(supData.getSupSectionsVer());
    padSections(supData.getSupSectionsHor());
  }

  // Trims or pads the list to exactly 15 sections.
  private void padSections(ArrayList<FourTimeFireSupBean.SupSection> sections) {
    // Example: a list of 18 loses the entries at indexes 15 to 17 through the subList clear, and a
    // list of 12 gains 3 empty sections.
    if (sections.size() > 15) {
      sections.subList(15, sections.size()).clear();
    } else if (sections.size() < 15) {
      for (int i = sections.size(); i < 15; i++) {
        sections.add(new FourTimeFireSupBean.SupSection());
      }
    }
  }

  /**
   * Removes only this fragment from the host activity's fragment manager, so it needs an attached
   * activity.
   */
  private void closeSelf() {
    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .remove(this)
        .commit();
  }

  @Override public boolean onBackPressed() {
    // Back closes the fragment without handing the bean to the host, unlike mSaveBtn.
    closeSelf();
    return true;
  }

  @OnClick({
      R.id.mBtnVertical, R.id.mBtnHor, R.id.fm_back, R.id.mSaveBtn
  }) public void onClick(View view) {
    switch (view.getId()) {
      case R.id.mBtnVertical:
        mVerRecycler.setVisibility(View.VISIBLE);
        mHorRecycler.setVisibility(View.GONE);
        break;
      case R.id.mBtnHor:
        mVerRecycler.setVisibility(View.GONE);
        mHorRecycler.setVisibility(View.VISIBLE);
        break;
      case R.id.fm_back:
        closeSelf();
        break;
      // Casts the host to FourSupActivity, so this button works only inside that activity. The
      // bean is passed before the fragment is removed.
      case R.id.mSaveBtn:
        ((FourSupActivity) getActivity()).updateBean(supData);
        closeSelf();
        break;
      default:
        break;
    }
  }

  /**
   * With isBaseOnWidth false, sizes scale against a screen height of 360dp rather than against the
   * width.
   */
  @Override public boolean isBaseOnWidth() {
    return false;
  }

  @Override public float getSizeInDp() {
    return 360;
  }
}
