/*
 * Shows a four-column grid of sign-in platform entries built from string and drawable resources.
 * Tapping an entry logs its text and passes it to signInWith, whose body is empty here, so a tap
 * has no other effect.
 */
package com.melvivan.utman.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.adapter.SimpleTextRvAdapter;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;

public class ThirdPartySignInFragment extends Fragment {
    private RecyclerView recyclerView;
    private SimpleTextRvAdapter adapter;
    private CompositeDisposable signInHelper;
    private ArrayList<SimpleTextRvAdapter.Item> platformItems = new ArrayList<>();

    public ThirdPartySignInFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        signInHelper = new CompositeDisposable();
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_3party, container, false);
        recyclerView = view.findViewById(R.id.login_3rd_part_list);
        // Four columns per row, matching the column count passed to the adapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        initPlatforms();
        return view;
    }

    private void initPlatforms() {
        // Cleared first, so a repeated onCreateView does not duplicate the two entries.
        platformItems.clear();
        platformItems.add(new SimpleTextRvAdapter.Item(
                getString(R.string.login_party_qq),
                R.drawable.ssdk_oks_classic_qq,
                1
        ));

        platformItems.add(new SimpleTextRvAdapter.Item(
                getString(R.string.login_party_wechat),
                R.drawable.ssdk_oks_classic_wechat,
                1
        ));

        adapter = new SimpleTextRvAdapter(
                getContext(), platformItems,
                4, 4,
                getResources().getDimensionPixelOffset(R.dimen.user_sign_in_light_text),
                getResources().getDimensionPixelSize(R.dimen.login_party_img_size),
                1);

        recyclerView.setAdapter(adapter);
        // The click position indexes the same list given to the adapter.
        adapter.setOnItemClickListener(this::onPlatformSelected);
    }

    private void onPlatformSelected(int pos) {
        // The platform is identified by its display text, so the entry's text is what signInWith
        // receives.
        String platform = platformItems.get(pos).getText();
        MelvivanLog.info("ThirdPartySignIn", "platform select:%s.", platform);
        signInWith(platform);
    }

    private void signInWith(String platform) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
