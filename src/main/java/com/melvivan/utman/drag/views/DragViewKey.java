/*
 * A drag item that edits a KeyBean held in data. onKeyChanged builds the theme: applyTagStyle
 * first applies the view tag's image and strips the tag's keycode offset, then the key name, text
 * color and direction icon are chosen from that keycode, and the bean's type picks the key image.
 * onAnimationChanged pushes the bean's size, shift key, position and key into the view, while
 * onMoved and the delayed moveToPosition callback write the view's origin back into the bean.
 * Split points are tracked as DragViewKeyDivide children keyed by PointBean, and dimming is passed
 * on to them.
 */
package com.melvivan.utman.drag.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.DragViewContainer;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.exception.KeyMigrationException;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.helper.HjStrategyHelper;
import com.melvivan.utman.hjdevice.KeyMapper;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.PointBean;

import java.util.HashMap;
import java.util.Map;

import app.touch.DragKeyState;
import app.touch.KeyCodeNames;
import app.touch.KeyConfigHelper;

/**
 * Drag view bound to a {@link KeyBean}.
 */
public class DragViewKey extends DragViewItem {
    private static final String TAG3 = "DragViewKey";
    /**
     * Shared by all instances: only the first three logDebugInfo calls that find a parent produce
     * a report.
     */
    private static int logCount = 3;
    /**
     * When true, the theme shows firstKey's name as a combined key and uses the combined-mode
     * images.
     */
    public boolean shiftActive = false;
    /**
     * Created lazily by addDivide, and stays null until the first split point is added.
     */
    private Map<PointBean, DragViewKeyDivide> divides;
    /**
     * Combined key code; setFirstKey mirrors it into the bound KeyBean's shift key.
     */
    private int firstKey = 0;
    private boolean pendingFlag = false;

    public DragViewKey(Context context) {
        super(context);
        // Keys are fixed size by default; onAnimationChanged may turn zoom back on.
        setCanZoom(false);
    }

    public boolean isClickType() {
        int keyType = -1;
        if (getData() instanceof KeyBean) {
            keyType = ((KeyBean) getData()).getType();
        }
        // Only bean types 1, 7 and 17 count as clicks; without a KeyBean the type stays -1 and the
        // result is false.
        if (keyType == 1 || keyType == 7 || keyType == 17) {
            return true;
        }
        return false;
    }

    public void setFirstKey(int unitKey) {
        firstKey = unitKey;
        if (getData() instanceof KeyBean) {
            ((KeyBean) getData()).setShiftkey(unitKey);
        }
    }

    public int getFirstKey() {
        return firstKey;
    }

    @Override
    protected void onKeyChanged(int keycode) {
        super.onKeyChanged(keycode);

        // The combined-key label is refreshed on every key change so it follows the current
        // firstKey.
        if (!shiftActive) {
            getTheme().isShowUniteKey = false;
        } else {
            getTheme().dragUniteKeyText = KeyCodeNames.getKeyName(firstKey);
            getTheme().isShowUniteKey = true;
        }

        // Must run before the type switch below: it may set keyImgRes from the tag or reset it to
        // -999, and the guarded cases only fill keyImgRes while it is still -999.
        int item = applyTagStyle(keycode, shiftActive);

        getTheme().isShowKey = true;
        getTheme().isShowImg = true;
        getTheme().dragKeyText = KeyCodeNames.getKeyName(item);
        // -999 clears the foreground image; only the direction items below set one, and they
        // replace the text with it.
        getTheme().keyFgImgRes = -999;

        // Items 2/53, 0/51/204, 3/54 and 1/52 show the left, up, right and down drawables with
        // empty text; items 4 to 7 each get their own text color and all other items get the
        // common one.
        switch (item) {
            case 2:
            case 53:
                getTheme().dragKeyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_left;
                break;
            case 0:
            case 51:
            case 204:
                getTheme().dragKeyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_up;
                break;
            case 3:
            case 54:
                getTheme().dragKeyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_right;
                break;
            case 1:
            case 52:
                getTheme().dragKeyText = "";
                getTheme().keyFgImgRes = R.drawable.direction_down;
                break;
            case 4:
                getTheme().dragKeyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_a);
                break;
            case 5:
                getTheme().dragKeyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_b);
                break;
            case 6:
                getTheme().dragKeyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_x);
                break;
            case 7:
                getTheme().dragKeyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_y);
                break;
            default:
                getTheme().dragKeyTextColor = ContextCompat.getColor(getContext(), R.color.dragv_key_common);
                break;
        }

        if (data instanceof KeyBean) {
            int type = ((KeyBean) data).getType();
            MelvivanLog.debug(TAG3, "KeyBean resolved, type:%d; text fill color:%d", type, getTheme().dragKeyTextColor);

            // Reset before the type switch so that only types which ask for it show the fixed-size
            // image.
            getTheme().isShowNotScaleImg = false;

            switch (type) {
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_moba;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_moba;
                    }

                    // With endX -100 the chosen image moves to the fixed-size slot and a round
                    // background becomes the scalable image; onAnimationChanged makes such items
                    // zoomable at twice the bean radius.
                    if (((KeyBean) data).getEndX() == -100) {
                        getTheme().isShowNotScaleImg = true;
                        getTheme().notScaleImgRes = getTheme().keyImgRes;
                        getTheme().keyImgRes = R.drawable.drag_item_key_r_bg;
                    }else{
                        getTheme().isShowNotScaleImg = false;
                    }

                }
                break;
                case 7: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_repeat;
                    }
                }
                break;
                case 10: {
                    // Fills the image only when the tag left none, so a tag image survives for
                    // this type; the unguarded cases replace any tag image.
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.combined_key_mode_pop_win_down;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_press_click;
                        }
                }
                break;
                case 8: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_moba;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_divide;
                    }
                }
                break;
                case 20: {
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.carefree_shot_assist_combine;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_shot_assist;
                        }
                }
                break;
                case 12: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_vision;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_vision;
                    }
                }
                break;
                case 11: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_strafe;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_shot_assist;
                    }

                    if (((KeyBean) data).getEndX() == -100) {
                        getTheme().isShowNotScaleImg = true;
                        getTheme().notScaleImgRes = getTheme().keyImgRes;
                        getTheme().keyImgRes = R.drawable.drag_item_key_r_bg;
                    }else{
                        getTheme().isShowNotScaleImg = false;
                    }
                }
                break;
                // Type 2 keeps whatever image applyTagStyle set, including -999.
                case 2:
                    break;
                case 16:
                case 23: {
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.combined_key_mode_record_macro;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_macro;
                        }
                }
                break;
                case 17: {
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.combined_key_mode_press_click;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_press_click;
                        }
                }
                break;
                case 13: {
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.mipmap.combined_key_mode_local_mouse;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_shot_assist;
                        }
                }
                break;
                case 21:
                case 22: {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.carefree_shot_assist_combine;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_shot_assist;
                    }
                }
                // falls through to the default handling
                default:
                    // Reached by unlisted types and, through the fall-through, by types 21 and 22,
                    // so the warning is logged for those too.
                    MelvivanLog.warn(TAG3, "KeyBean resolved, unkown type:%d detectd; img res:%d.", type, getTheme().keyImgRes);

                    KeyBean.KeyAttribute.SupportAttribute sp = ((KeyBean) data).getAttribute().getSupport();

                    // A type-1 key whose support attribute reports finger support takes the strafe
                    // or shot-assist image, even over a tag image.
                    boolean array = type == 1
                            && sp != null
                            && sp.getFingerSupport();

                    if (array) {
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.combined_key_mode_strafe;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_shot_assist;
                        }
                    }

                    // Final fallback: any key still without an image gets the normal or
                    // combined-normal image.
                    if (getTheme().keyImgRes == -999)
                        if (shiftActive) {
                            getTheme().keyImgRes = R.drawable.combined_key_mode_normal;
                        } else {
                            getTheme().keyImgRes = R.drawable.drag_key_normal;
                        }
                    break;
            }
        }

    }

    /**
     * Applies the style of the view's tag and returns the keycode without the tag's offset.
     */
    private int applyTagStyle(int keycode, boolean shiftActive) {
        int item = keycode;

        // Divide and double tags add a fixed offset to the keycode, and subtracting it recovers
        // the plain key; for example, keycode 20030 with TAG_DIVIDE_ONE gives item 30.
        Object oTag = getTag();
        if (oTag instanceof String) {
            switch ((String) oTag) {
                case "TAG_BINDED_STARAFE": {
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_strafe;
                    } else {
                        getTheme().keyImgRes = R.drawable.single_key_mode_strafe;
                    }
                }
                break;
                case "TAG_DIVIDE_ONE": {
                    item -= 20000;
                    // For type 10, the first two split tags tint the key background red and blue
                    // respectively.
                    if (((KeyBean) data).getType() == 10) {
                        getTheme().dragKeySolid = ContextCompat.getColor(getContext(), R.color.drag_view_bg_red);
                    }
                }
                break;
                case "TAG_DIVIDE_TWO": {
                    item -= 21000;
                    if (((KeyBean) data).getType() == 10) {
                        getTheme().dragKeySolid = ContextCompat.getColor(getContext(), R.color.drag_view_bg_blue);
                    }
                }
                break;
                case "TAG_DIVIDE_THREE": {
                    item -= 22000;
                }
                break;
                case "TAG_DOUBLE_ONE": {
                    item -= 23000;
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_pop_win_down;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_press_click_down;
                    }
                }
                break;
                case "TAG_DOUBLE_TWO": {
                    item -= 24000;
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_pop_win_up;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_press_click_up;
                    }
                }
                break;
                case "TAG_DOUBLE_AUTO_START": {
                    item -= 25000;
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_divide_repeat;
                    }
                }
                break;
                case "TAG_DOUBLE_AUTO_END": {
                    item -= 26000;
                    if (shiftActive) {
                        getTheme().keyImgRes = R.drawable.combined_key_mode_freq_click;
                    } else {
                        getTheme().keyImgRes = R.drawable.drag_key_divide_repeat;
                    }
                }
                break;
                default:
                    // Any other string tag, or a tag that is not a string, clears the image so the
                    // type switch chooses one.
                    getTheme().keyImgRes = -999;
            }
        } else {
            getTheme().keyImgRes = -999;
        }
        return item;
    }

    @Override
    public void onAnimationChanged(boolean reset) {
        // Zoom is disabled first, and only types 3 to 6 and 11 with endX -100 turn it back on.
        setCanZoom(false);
        if (data instanceof KeyBean) {
            MelvivanLog.info(TAG3, data.toString());
            KeyBean bean = (KeyBean) (data);

            switch (bean.getType()) {
                // Type 14 beans are left untouched: no resize, move, key or theme update.
                case 14:
                    return;
                case 11: {
                    if (bean.getEndX() == -100) {
                        setSize(bean.getR() * 2);
                        setCanZoom(true);
                    } else {
                        setSize(getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height));
                    }
                }
                break;
                case 3:
                case 4:
                case 5:
                case 6: {
                    if (bean.getEndX() == -100) {
                        setSize(bean.getR() * 2);
                        setCanZoom(true);
                    } else {
                        setSize(getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height));
                    }
                }
                break;
                default: {
                    // For every type except 10 and 19, endX is overwritten with -110 here, which
                    // changes the bean itself.
                    if (bean.getType() != 10
                            && bean.getType() != 19
                            ) {
                        bean.setEndX(-110);
                    }
                    setSize(getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height));
                    break;
                }
            }

            // A non-zero shift key turns combined mode on; zero leaves shiftActive as it was.
            if(bean.getShiftkey() != 0){
                shiftActive = true;
                setFirstKey(bean.getShiftkey());
            }

            // Calls the base move directly so that the override's delayed write-back into the bean
            // is not scheduled.
            super.moveToPosition(bean.getX(), bean.getY(), false);
            // The key is set again only on reset, so a plain refresh keeps the current key.
            if(reset) setKey(bean.getKeycode());

            setTheme(getTheme());

            // Split handling is passed to the parent only when it is a DragViewContainer; other
            // parents get none.
            if(getParent() instanceof DragViewContainer){
                ((DragViewContainer) getParent() ).divideKey(bean, this);
            }

        }

    }

    /**
     * Makes the view a px square through its FrameLayout params. It does nothing before layout
     * params exist, and stops early when the width already matches, even if the height differs.
     */
    private void setSize(int px) {

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            if (params.width == px) {
                return;
            }
            params.height = px;
            params.width = px;

            setLayoutParams(params);
        }
    }

    @Override
    protected void onMoved() {
        super.onMoved();

        if (data instanceof KeyBean) {
            // The end-point offset is taken before x and y are overwritten, so a type-2 bean's end
            // moves with it: with x 100, endX 300 and a new origin of 150, endX becomes 350.
            int dx = ((KeyBean) data).getEndX() - ((KeyBean) data).getX();
            int dy = ((KeyBean) data).getEndY() - ((KeyBean) data).getY();

            ((KeyBean) data).setX(getOriginX());
            ((KeyBean) data).setY(getOriginY());

            if (((KeyBean) data).getType() == 2) {
                ((KeyBean) data).setEndX(getOriginX() + dx);
                ((KeyBean) data).setEndY(getOriginY() + dy);
            }

        }

        logDebugInfo();
    }

    /**
     * Reports the bean's key and position, the view's margins, origin and width, and the parent's
     * screen location as a KeyMigrationException passed to GlobalExceptionHelper; the exception is
     * not thrown.
     */
    public void logDebugInfo() {
        // Without a parent there is no screen location to read, and the count is not used up.
        if (getParent() == null) {
            return;
        }

        if (logCount > 0) {
            logCount--;

            String objStr = null;
            if (data instanceof KeyBean) {
                objStr = String.format("data key:%s,x:%s,y:%s",
                        KeyCodeNames.getKeyName(((KeyBean) data).getKeycode()),
                        ((KeyBean) data).getX(),
                        ((KeyBean) data).getY());
            }

            String thisStr = null;
            if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
                thisStr = String.format("margin left:%s,top:%s,position on screen:%s,%s,width:%s",
                        ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin,
                        ((FrameLayout.LayoutParams) getLayoutParams()).topMargin,
                        getOriginX(), getOriginY(),
                        getMeasuredWidth());
            }

            int[] loc = new int[2];
            ((View) getParent()).getLocationOnScreen(loc);

            Throwable tr = new KeyMigrationException("\r\ndataString\t>>>%s .\r\nchild\t\t>>>%s \r\nP position \t>>>%s,%s . ", objStr, thisStr, loc[0], loc[1]) ;
            GlobalExceptionHelper.report(tr);
        }
    }

    @Override
    protected void onDragViewZoom() {
        // Keeps the bean's radius equal to the view's radius after a zoom.
        super.onDragViewZoom();

        if (data instanceof KeyBean) {
            ((KeyBean) data).setR(getRadius());
        }
    }

    @Override
    public void moveToPosition(final int tx, final int ty, boolean withAnimate) {
        super.moveToPosition(tx, ty, withAnimate);

        // In a simple container, moves do not update the bean.
        if(isInSimpleContainer()){
            return;
        }

        // The write-back waits for the animation, or 100 ms without one, so getOriginX/Y return
        // the reached position; it repeats onMoved's bean update without logging.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (data instanceof KeyBean) {
                    int dx = ((KeyBean) data).getEndX() - ((KeyBean) data).getX();
                    int dy = ((KeyBean) data).getEndY() - ((KeyBean) data).getY();

                    ((KeyBean) data).setX(getOriginX());
                    ((KeyBean) data).setY(getOriginY());

                    if (((KeyBean) data).getType() == 2) {
                        ((KeyBean) data).setEndX(getOriginX() + dx);
                        ((KeyBean) data).setEndY(getOriginY() + dy);
                    }
                }
            }
        }, withAnimate ? getAnimDuration() : 100);
    }

    @Override
    public DragKeyState getThemeByCurData() {
        if (data instanceof KeyBean) {
            // The shift key becomes firstKey only when KeyConfigHelper accepts it as a combined
            // key; shiftActive is not changed here.
            if (KeyConfigHelper.isUniteKey(((KeyBean) data).getShiftkey())) {
                setFirstKey(((KeyBean) data).getShiftkey());
            }
            // Rerunning onKeyChanged recomputes every theme field from the bean's keycode before
            // the base class builds the state.
            onKeyChanged(((KeyBean) data).getKeycode());
        }

        return super.getThemeByCurData();
    }

    @Override
    public void onPositionChanged(final int key, int type, int locationX, int locationY) {
        KeyBean keyBean = new KeyBean();
        // Converts the touch point to the stored origin using the current radius.
        keyBean.setX(locationX - getRadius());
        keyBean.setY(locationY - getRadius());
        keyBean.setKeycode(key);
        // Special keys become type 17 only when the current strategy's mode is 3; all other keys
        // are plain type 1.
        if (KeyMapper.isSpecialKey(key) && HjStrategyHelper.getInstance().getCurrentStrategy().getMode() == 3) {
            keyBean.setType(17);
        } else {
            keyBean.setType(1);
        }
        keyBean.setShiftkey(getFirstKey());
        keyBean.setDevType(type);
        setDevType(type);

        // The radius is a fixed share of screen height: 1080 px gives (int) 169.56, which is 169.
        keyBean.setR((int) (ScreenUtils2.getScreenHeight(getContext()) * 0.157));
        setKey(key);
        // The new bean replaces data before getThemeByCurData runs, so the theme is built from it
        // and not from the old bean.
        data = keyBean;

        setTheme(getThemeByCurData());
    }

    @Override
    public void onPositionChangedWithKeys(int key, int type, int locationX, int locationY, String... params) {
        super.onPositionChangedWithKeys(key, type, locationX, locationY, params);

        // The combined key is set before onPositionChanged so the new bean's shift key picks it
        // up; a non-numeric parameter throws NumberFormatException.
        if(params.length > 0){
            setFirstKey(Integer.parseInt(params[0]));
            shiftActive = true;
        }

        onPositionChanged(key, type, locationX, locationY);
    }

    /**
     * Binds an empty bean of the given type with keycode 0 and the current combined key, without
     * rebuilding the theme.
     */
    public void initType(int type) {
        int key = 0;

        KeyBean keyBean = new KeyBean();
        keyBean.setKeycode(key);
        keyBean.setType(type);
        keyBean.setShiftkey(getFirstKey());

        setKey(key);
        data = keyBean;
    }

    /**
     * When no split has been added, returns a new empty map that is not stored, so callers never
     * get null but any changes they make to it are not kept.
     */
    public Map<PointBean, DragViewKeyDivide> getDivides() {
        if (divides == null) {
            return new HashMap<>();
        }

        return divides;
    }

    public void removeDivide(PointBean key) {
        if (data instanceof KeyBean) {
            // Without a points list the method returns before touching the divides map.
            if (((KeyBean) data).getPoints() == null) {
                return;
            }
            MelvivanLog.info(TAG3, "divide>> points: %s", ((KeyBean) data).getPoints().contains(key));
            ((KeyBean) data).getPoints().remove(key);
        }

        if (divides == null) {
            return;
        }
        divides.remove(key);
    }

    /**
     * A second view for an equal PointBean replaces the first.
     */
    public void addDivide(PointBean pos, DragViewKeyDivide dragView) {
        if (divides == null) {
            divides = new HashMap<>();
        }

        divides.put(pos, dragView);
    }

    @Override
    public void setDimmed(boolean dim) {
        super.setDimmed(dim);

        // Split children follow the parent's dim state.
        if(divides != null)
            for (final DragViewKeyDivide divide : divides.values()) {
                divide.setDimmed(dim);
            }

    }
}
