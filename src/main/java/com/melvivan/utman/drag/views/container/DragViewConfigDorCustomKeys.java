/*
 * Lets the user bind the four direction slots (up, down, left, right) of a DirectionBean to keys
 * by pressing them. onShow loads the bean's keys into keyCodes, or fixed defaults if any two
 * collide, and writes them back through refreshKeyText, which also updates the labels. While the
 * panel is shown, ignoreTouch routes key releases to onPositionChanged. That method binds the key
 * to the selected slot, removes it from any other slot, and moves the highlight and the selection
 * to the next slot. Tapping a label picks a slot directly, and onHide stops the capture.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.views.base.ConfigView;
import com.melvivan.utman.touchservice.entity.DirectionBean;

import java.util.ArrayList;

import app.touch.KeyCodeNames;

public class DragViewConfigDorCustomKeys extends ConfigView implements View.OnClickListener {

  private Context context;
  /**
   * Working copy of the bound key codes, indexed 0 up, 1 down, 2 left, 3 right. refreshKeyText
   * mirrors every change into directionBean.
   */
  private int[] keyCodes = new int[4];
  private static final String TAG = DragViewConfigDorCustomKeys.class.getSimpleName();
  private TextView reminderText;
  private ArrayList<TextView> denoters;
  private TableLayout keysTable;
  private TextView upText;
  private TextView downText;
  private TextView leftText;
  private TextView rightText;
  private DirectionBean directionBean;
  /**
   * Slot that the next captured key fills. It is kept between shows and stays within 0..3 through
   * advanceSelection and onClick.
   */
  private int selectedIndex;

  public DragViewConfigDorCustomKeys(Context context) {
    super(context);
    this.context = context;
  }

  /**
   * Wraps after the last slot, so 3 becomes 0 and capture cycles through up, down, left, right.
   */
  private void advanceSelection() {
    selectedIndex++;
    if (selectedIndex >= 4) {
      selectedIndex = 0;
    }
  }

  @Override protected void refreshView(boolean update, boolean rebuild) {
  }

  /**
   * Shows the label for the slot at index, syncs that slot into directionBean and returns the
   * localized direction name. The first call swaps the reminder text for the key table. With
   * highlight set, the next slot's label is highlighted and selectedIndex advances; for example,
   * index 0 highlights the down label and the selection moves to 1.
   */
  private String refreshKeyText(int index, boolean highlight) {
    String keyExtra = null;
    if (keysTable.getVisibility() != View.VISIBLE) {
      reminderText.setVisibility(View.GONE);
      keysTable.setVisibility(View.VISIBLE);
    }

    // The type is set on every refresh, so merely showing the panel marks the bean with type 3.
    directionBean.setType(3);
    int keyCode = keyCodes[index];
    String keyName = KeyCodeNames.getKeyName(keyCode);

    switch (index) {
      case 0:
        keyExtra = context.getString(R.string.key_name_up);
        // A code without a name leaves the label blank instead of showing a raw number.
        if (TextUtils.isEmpty(keyName)) {
          upText.setText("");
        } else {
          upText.setText(keyName);
        }

        if (directionBean.getUp() != keyCode) {
          directionBean.setUp(keyCode);
        }

        if (highlight) {
          highlightDenoter(downText);
        }
        break;
      case 1:
        keyExtra = context.getString(R.string.key_name_down);
        if (TextUtils.isEmpty(keyName)) {
          downText.setText("");
        } else {
          downText.setText(keyName);
        }

        if (directionBean.getDown() != keyCode) {
          directionBean.setDown(keyCode);
        }

        if (highlight) {
          highlightDenoter(leftText);
        }
        break;
      case 2:
        keyExtra = context.getString(R.string.key_name_left);
        if (TextUtils.isEmpty(keyName)) {
          leftText.setText("");
        } else {
          leftText.setText(keyName);
        }

        if (directionBean.getLeft() != keyCode) {
          directionBean.setLeft(keyCode);
        }

        if (highlight) {
          highlightDenoter(rightText);
        }
        break;
      case 3:
        keyExtra = context.getString(R.string.key_name_right);
        if (TextUtils.isEmpty(keyName)) {
          rightText.setText("");
        } else {
          rightText.setText(keyName);
        }

        if (directionBean.getRight() != keyCode) {
          directionBean.setRight(keyCode);
        }

        if (highlight) {
          highlightDenoter(upText);
        }
        break;
    }

    if (highlight) advanceSelection();

    return keyExtra;
  }

  @Override public void onShow() {
    super.onShow();
    directionBean = (DirectionBean) getData();
    int[] keys = new int[] {
        directionBean.getUp(), directionBean.getDown(),
        directionBean.getLeft(), directionBean.getRight()
    };
    // A duplicate would make findKeyIndex ambiguous, so any collision replaces all four slots with
    // the defaults below.
    boolean isRepeat = hasDuplicateKey(keys);
    LogUtil.info(TAG, "notifyDataChanged, isRepeat:%s", isRepeat);
    if (!isRepeat) {
      keyCodes[0] = directionBean.getUp();
      keyCodes[1] = directionBean.getDown();
      keyCodes[2] = directionBean.getLeft();
      keyCodes[3] = directionBean.getRight();
    } else {
      // default direction keys when the configured ones collide
      keyCodes[0] = 94;
      keyCodes[1] = 108;
      keyCodes[2] = 107;
      keyCodes[3] = 109;
    }

    // Refreshing every slot without highlight writes keyCodes back into directionBean, so a
    // fallback to the defaults is stored in the bean here. The selection is left unchanged.
    for (int i = 0; i < keyCodes.length; i++) {
      refreshKeyText(i, false);
    }
    // Key releases are captured from here until onHide clears the flag.
    ignoreTouch = true;
  }

  /**
   * Compares every pair once; for example, {5, 6, 5, 7} returns true at positions 0 and 2. Arrays
   * shorter than two throw instead of being reported as unique.
   */
  public static boolean hasDuplicateKey(final int[] keyCoods) {
    if (keyCoods.length < 2) {
      throw new IllegalArgumentException("array must has more than 1 items.");
    }

    for (int i = 0; i < keyCoods.length; i++) {
      for (int j = i + 1; j < keyCoods.length; j++) {
        if (keyCoods[i] == keyCoods[j]) return true;
      }
    }

    return false;
  }

  @Override public void onHide() {
    ignoreTouch = false;
  }

  @Override protected int getLayoutId() {
    return R.layout.drag_view_config_direction_custom_keys;
  }

  @Override protected void initHandler(View contentView) {
    reminderText = (TextView) contentView.findViewById(R.id.custom_keys_setting_reminder);
    keysTable = (TableLayout) contentView.findViewById(R.id.custom_keys_denoter);

    upText = (TextView) contentView.findViewById(R.id.up_key_denoter);
    downText = (TextView) contentView.findViewById(R.id.down_key_denoter);
    leftText = (TextView) contentView.findViewById(R.id.left_key_denoter);
    rightText = (TextView) contentView.findViewById(R.id.right_key_denoter);
    denoters = new ArrayList<>();
    denoters.add(upText);
    denoters.add(downText);
    denoters.add(leftText);
    denoters.add(rightText);

    upText.setOnClickListener(this);
    downText.setOnClickListener(this);
    leftText.setOnClickListener(this);
    rightText.setOnClickListener(this);
  }

  /**
   * Returns the first slot holding keyCode, or -1 when the key is unbound.
   */
  private int findKeyIndex(int keyCode) {
    for (int i = 0; i < keyCodes.length; i++) {
      if (keyCode == keyCodes[i]) {
        return i;
      }
    }

    return -1;
  }

  @Override public void onPositionChanged(int key, int action) {
    // Only key releases are handled, so one press-and-release binds the key once.
    if (ignoreTouch && action == KeyEvent.ACTION_UP) {
      int oldIndex = findKeyIndex(key);
      // A key may hold only one slot, so its old slot gets the -999 marker and is refreshed before
      // the new binding. For example, with selectedIndex 2 and the key in slot 0: slot 0 is
      // cleared, slot 2 takes the key, the right label is highlighted and the selection moves to
      // 3.
      if (oldIndex != -1) {
        keyCodes[oldIndex] = -999;
        String oldName = refreshKeyText(oldIndex, false);
        LogUtil.warn(TAG, "onKey, key:%s[%d] is replaced.", oldName, oldIndex);
      }
      keyCodes[selectedIndex] = key;
      LogUtil.info(TAG, "onKey, key:%s(%d) custom keys[%d]=%d.",
          KeyCodeNames.getKeyName(key), key, selectedIndex, keyCodes[selectedIndex]);
      refreshKeyText(selectedIndex, true);
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // Tapping a label highlights it and points the next captured key at that slot.
    if (id == R.id.up_key_denoter) {
      highlightDenoter(upText);
      selectedIndex = 0;
    } else if (id == R.id.down_key_denoter) {
      highlightDenoter(downText);
      selectedIndex = 1;
    } else if (id == R.id.left_key_denoter) {
      highlightDenoter(leftText);
      selectedIndex = 2;
    } else if (id == R.id.right_key_denoter) {
      highlightDenoter(rightText);
      selectedIndex = 3;
    }
  }

  private void highlightDenoter(TextView denoter) {
    int highLight, normal;
    // Context.getColor exists only from API 23; older versions go through Resources.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      highLight = context.getColor(R.color.config_semi_transp_bg_highlight);
      normal = context.getColor(R.color.config_semi_transp_bg_normal);
    } else {
      highLight = context.getResources().getColor(R.color.config_semi_transp_bg_highlight);
      normal = context.getResources().getColor(R.color.config_semi_transp_bg_normal);
    }

    // Only the given label gets the highlight colour; the other three get the normal background.
    for (TextView textView : denoters) {
      if (textView != denoter) {
        textView.setBackgroundColor(normal);
        textView.setSelected(true);
      } else {
        textView.setBackgroundColor(highLight);
        textView.setSelected(false);
      }
    }
  }
}
