/*
 * Wraps a ParamsFileBean with a mutable selected flag for list display, exposing the file's title
 * and device fields.
 */
package app.touch;

import com.melvivan.utman.touchservice.entity.ParamsFileBean;

public class ParamsItem {
    /**
     * Must not be null, because getTitle and getDevice read its fields directly.
     */
    private ParamsFileBean paramsFile;
    private boolean selected;

    public ParamsItem(ParamsFileBean paramsFile, boolean selected) {
        this.paramsFile = paramsFile;
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return paramsFile.title;
    }

    public int getDevice() {
        return paramsFile.device;
    }

    public ParamsFileBean getParamsFile() {
        return paramsFile;
    }
}
