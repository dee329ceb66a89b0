/*
 * Shows key presses as a horizontal strip of HjKeyView cells, with the newest key at adapter
 * position 0. addKey2 records each key code once in an insertion-ordered map, then asks KeyAdapter
 * to rebuild its item list from that map and send a change, move or insert notification to the
 * RecyclerView. Adapter positions run opposite to map order: position p shows map entry size-1-p,
 * and the reversed horizontal layout draws position 0 at the far end of the row. onCreateView must
 * run before addKey2, since addKey2 uses the layout manager and adapter created there.
 */
package com.melvivan.utman.ui.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.R;
import com.melvivan.utman.widget.HjKeyView;
import com.melvivan.utman.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.touch.KeyCodeNames;

public class HjDevKeyTestFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = HjDevKeyTestFragment.class.getSimpleName();
    static {
        // Turns on AppCompat's loading of vector drawables from resources for the whole process as
        // soon as the class loads; onCreate sets the same flag again before super.onCreate.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private RecyclerView keyRecycler;
    private ImageView leftButton, rightButton;
    private WrapContentLinearLayoutManager layoutManager;
    private KeyAdapter keyAdapter;

    private Paint paint = new Paint();
    private Rect textBounds = new Rect();
    private int horizontalMargin;
    /**
     * Holds each key code at most once, in first-press order unless addKey2 moves it; the last
     * entry is the newest key and so adapter position 0.
     */
    private LinkedHashMap<Integer, String> pressedKeys = new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState);

        // Read once here and applied as the left margin of every cell in onCreateViewHolder.
        horizontalMargin = getContext().getResources().getDimensionPixelOffset(
                R.dimen.dev_test_card_horiz_margin);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_hj_dev_key_test, container, false);

        keyRecycler = (RecyclerView) v.findViewById(R.id.test_key_container);
        leftButton = (ImageView) v.findViewById(R.id.key_test_left_btn);
        rightButton = (ImageView) v.findViewById(R.id.key_test_right_btn);

        layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Reverse layout places adapter position 0, the newest key, at the end of the row, and
        // scrolling to position 0 brings that end into view.
        layoutManager.setReverseLayout(true);
        keyRecycler.setLayoutManager(layoutManager);

        keyAdapter = new KeyAdapter();
        keyRecycler.setAdapter(keyAdapter);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v){
    }

    /**
     * Synchronized on the fragment, so concurrent callers apply their map changes and adapter
     * notifications one at a time.
     */
    public synchronized void addKey2(int keyCode, int action) {
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        final String key = KeyCodeNames.getKeyName(keyCode);
        final int updateDispMode = 1, updateAllMode = 2, appendNewMode = 3;

        if (pressedKeys.containsKey(keyCode)) {
            // Converts map order to adapter position: with keys A, B, C in the map, A has map
            // index 0 and so position 3-1-0 = 2.
            final int index = pressedKeys.size() - 1 - indexOfKey(keyCode);
            MelvivanLog.info(TAG, "addKey(%s/%d), index:%d / (%d, %d)", key, action, index, firstVisible, lastVisible);
            // 已在显示范围内，更新现有条目
            if (index >= firstVisible && index <= lastVisible) {
                // Only this one cell is refreshed; the key keeps its place, and the rebuilt list
                // gives it the new action state.
                keyAdapter.updateItems(index, action, updateDispMode);
            }
            // 不在显示范围内，删除原项目并追加到最前面
            else {
                // Removing and then re-putting moves the key to the end of the map, making it the
                // newest entry; put alone would keep its old place.
                pressedKeys.remove(keyCode);
                pressedKeys.put(keyCode, key);
                keyAdapter.updateItems(index, action, updateAllMode);
            }
        } else {
            // 新增项目
            pressedKeys.put(keyCode, key);
            // A new key always lands at the end of the map, so it appears at adapter position 0.
            keyAdapter.updateItems(0, action, appendNewMode);
        }

        // For action 1 the strip scrolls back to position 0 so the latest key is in view.
        if (action == 1) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    /**
     * Walks the map's key order and returns the key's zero-based place in it, or -1 when no key
     * matches; addKey2 calls it only after containsKey succeeds.
     */
    private int indexOfKey(int keyCode) {
        int index = 0;
        for (int code : pressedKeys.keySet()) {
            if (code == keyCode) {
                return index;
            }
            index++;
        }
        return index == pressedKeys.size() ? -1 : index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Label and state for one cell; rebuildItems gives state 0 to every key except the one just
     * acted on.
     */
    class KeyItem {
        String label;
        int state;

        KeyItem(String label, int state) {
            this.label = label;
            this.state = state;
        }
    }

    /**
     * Keeps items as a snapshot of pressedKeys in map order; each updateItems call discards and
     * rebuilds it before notifying, so it must come after the map change it reports.
     */
    class KeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<KeyItem> items = new ArrayList<>();

        KeyAdapter() {
            rebuildItems(-1, 0);
        }

        /**
         * changeIndex is a map index, not an adapter position; only that entry gets actionState,
         * and -1, as the constructor passes, leaves every state at 0.
         */
        private void rebuildItems(int changeIndex, int actionState) {
            items.clear();
            int index = 0;
            for (String key : pressedKeys.values()) {
                if (index == changeIndex) {
                    items.add(new KeyItem(key, actionState));
                } else {
                    items.add(new KeyItem(key, 0));
                }
                index++;
            }
        }

        public void updateItems(int index, int actionState, int mode) {
            items.clear();
            // Turns the adapter position back into a map index; for example, position 0 of three
            // keys is map index 2.
            rebuildItems(pressedKeys.size() - 1 - index, actionState);
            // Mode 1 only refreshes position index.
            if (mode == 1) {
                notifyItemChanged(index);
            } else if (mode == 2) {
                notifyItemRemoved(index);
                // After the move the key is the last map entry, so this rebuild marks index size-1
                // and yields the list the RecyclerView binds from.
                rebuildItems(pressedKeys.size() - 1, actionState);
                notifyItemInserted(0);
            } else if (mode == 3) {
                notifyItemInserted(0);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HjKeyView keyView = new HjKeyView(getContext());
            LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = horizontalMargin;
            keyView.setLayoutParams(lp);
            return new KeyViewHolder(keyView);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof KeyViewHolder) {
                HjKeyView keyView = (HjKeyView) ((KeyViewHolder) viewHolder).itemView;
                // Reads items from the back, so position 0 binds the last item, matching the
                // position rule used in addKey2.
                KeyItem keyItem = items.get(items.size() - position - 1);
                MelvivanLog.info(TAG, "onBindView, pos:%d; key:%s; action:%d.", position, keyItem.label, keyItem.state);
                keyView.setText(keyItem.label);
                keyView.setState(keyItem.state);
            }
        }
        @Override
        public int getItemCount() {
            // Counts the map, which equals items.size() after every rebuild.
            return pressedKeys == null ? 0 : pressedKeys.size();
        }

        class KeyViewHolder extends RecyclerView.ViewHolder {
            public KeyViewHolder(View view) {
                super(view);
            }
        }
    }
}
