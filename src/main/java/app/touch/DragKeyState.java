/*
 * Holds the display settings of one draggable key and applies them to four views: a scaled image,
 * an unscaled image, the single-key button and the combined-key button. -999 marks an unset colour
 * or resource. Depending on the field, an unset value either leaves the view as it was or is
 * replaced by a default. The isShow flags choose which views are shown; hidden views are set to
 * GONE only when not already GONE.
 */
package app.touch;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coorchice.library.SuperTextView;
import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.drag.DragViewContainer;
import com.sta.mz.R;

public class DragKeyState {
    private static final String TAG = "yj";

    /**
     * -999 is the "not set" value for each int field below, and applyToViews tests for it before
     * using a value.
     */
    public int dragKeyTextColor = -999;
    public int dragKeySolid = -999;
    public int dragKeyStrokeColor = -999;
    public int dragKeyBackgroundRes = -999;
    public int dragUniteKeyTextColor = -999;
    public int dragUniteKeySolid = -999;
    public int dragUniteKeyStrokeColor = -999;
    public int dragUniteKeyBackgroundRes = -999;
    /**
     * Applied only when non-empty; null or "" leaves the combined-key button's text unchanged.
     */
    public String dragUniteKeyText;
    /**
     * null is replaced with "" when applied, which clears the button text.
     */
    public String dragKeyText;

    public int keyFgImgRes = -999; // 按键图片资源

    public int keyImgRes = -999; //虚拟按键图片资源
    public int notScaleImgRes = -999; //虚拟按键不变大小图片


    public boolean isShowKey = false;
    public boolean isShowUniteKey = false;
    public boolean isShowImg = false;
    public boolean isShowNotScaleImg = false;

    public void applyToViews(final ImageView bg, final ImageView bgSmall, final SuperTextView btnSingle, final SuperTextView btnUnite) {
        LogUtil.debug(TAG, "initAllViews > data:%s. Combined key bott:%d.", this, DragViewContainer.combinedKeyBottomMargin);

        if(isShowImg) {
            if(bg.getVisibility() != View.VISIBLE){
                bg.setVisibility(View.VISIBLE);
            }
            // With no image resource set, the view is shown with whatever image it already holds.
            if (keyImgRes != -999) {
                bg.setImageResource(keyImgRes);
            }
        } else {
            if(bg.getVisibility() != View.GONE){
                bg.setVisibility(View.GONE);
            }
        }
        if(isShowNotScaleImg) {
            if(bgSmall.getVisibility() != View.VISIBLE){
                bgSmall.setVisibility(View.VISIBLE);
            }
            if (notScaleImgRes != -999) {
                bgSmall.setImageResource(notScaleImgRes);
            }
        } else {
            if(bgSmall.getVisibility() != View.GONE){
                bgSmall.setVisibility(View.GONE);
            }
        }

        if(isShowKey){
            if (isShowUniteKey) {
                // Adds combinedKeyBottomMargin as bottom padding when the combined key is shown.
                // Otherwise the padding is reset to zero, so a margin from an earlier call does
                // not linger.
                btnSingle.setPadding(0, 0, 0, DragViewContainer.combinedKeyBottomMargin);
            } else {
                btnSingle.setPadding(0, 0, 0, 0);
            }
            btnSingle.setVisibility(View.VISIBLE);
            // An unset solid colour keeps the button's current fill, whereas text colour and
            // background fall back to defaults.
            if (dragKeySolid != -999) {
                btnSingle.setSolid(dragKeySolid);
            }
            if (dragKeyTextColor != -999) {
                btnSingle.setTextFillColor(dragKeyTextColor);
            } else {
                btnSingle.setTextFillColor(ContextCompat.getColor(btnSingle.getContext(), R.color.dragv_key_common));
            }
            if (dragKeyBackgroundRes != -999) {
                btnSingle.setBackgroundResource(dragKeyBackgroundRes);
            } else {
                // Clearing the background removes any drawable left from an earlier call.
                btnSingle.setBackground(null);
            }
            // Writes "" back into the field, so toString shows an empty text afterwards.
            if (dragKeyText == null){
                dragKeyText = "";
            }
            btnSingle.setText(dragKeyText);
            // A foreground image is set and shown through setShowState(true); without one,
            // setShowState(false) hides the drawable.
            if (-999 != keyFgImgRes){
                btnSingle.setDrawable(keyFgImgRes);
                btnSingle.setShowState(true);
            } else {
                btnSingle.setShowState(false);
            }
        } else {
            if(btnSingle.getVisibility() != View.GONE){
                btnSingle.setVisibility(View.GONE);
            }
        }


        if(isShowUniteKey){
            btnUnite.setVisibility(View.VISIBLE);
            // An unset text colour or empty text leaves the combined-key button's previous value
            // in place.
            if(dragUniteKeyTextColor != -999){
                btnUnite.setTextFillColor(dragUniteKeyTextColor);
            }
            if(!TextUtils.isEmpty(dragUniteKeyText)){
                btnUnite.setText(dragUniteKeyText);
            }
        } else{
            if(btnUnite.getVisibility() != View.GONE){
                btnUnite.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String toString() {
        // Used by the debug log at the start of applyToViews.
        return  "isShowKey:"+isShowKey +
                "  isShowUniteKey:"+isShowUniteKey +
                "  isShowImg:"+isShowImg +
                "  dragKeyTextColor:"+dragKeyTextColor +
                "  dragKeySolid:"+dragKeySolid +
                "  dragKeyStrokeColor:"+dragKeyStrokeColor +
                "  dragUniteKeyTextColor:"+dragUniteKeyTextColor +
                "  dragUniteKeyText:"+dragUniteKeyText +
                "; keyFgImgRes:"+ keyFgImgRes +
                "; dragKeyText:" + dragKeyText +
                "; isShowNotScaleImg:"+isShowNotScaleImg;

    }
}
