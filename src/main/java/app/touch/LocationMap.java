/*
 * Keeps named screen rectangles in a HashMap and stores them as JSON in one file per package name.
 * setPackageName saves the map under the old name, then loads the new name's file. Loaded entries
 * are marked as needing an update, while putRect entries are marked fresh and set dirty.
 * initLocations or setPackageName must run before getRect, putRect or needsUpdate, because
 * locations starts null.
 */
package app.touch;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.LogUtils;

import java.util.HashMap;

public class LocationMap {

    private HashMap<String,ModelLocation> locations;

    private String packageName;
    private Gson gson = new Gson();
    private boolean dirty = false;

    public void initLocations(){
        locations = new HashMap<>();
    }
    @Nullable
    public org.opencv.core.Rect getRect(String name){
        // Unknown names return null.
        ModelLocation l = locations.get(name);
        if(l==null)return null;
        return l.getRect();
    }


    public void putRect(String name,org.opencv.core.Rect rect){
        ModelLocation ml = new ModelLocation();
        ml.setUpdateTime(System.currentTimeMillis());
        ml.setRect(rect);
        ml.setNeedUpdate(false);
        locations.put(name,ml);
        dirty = true;

    }

    public boolean needsUpdate(String name){
        ModelLocation ml = locations.get(name);
        // Unknown names count as needing an update.
        if(ml==null)return true;
        return ml.getNeedUpdate();
    }

    public void loadLocations() {

        // The map is replaced first, so a missing or empty file leaves it empty rather than
        // keeping the previous package's entries.
        locations = new HashMap<>();
        if(TextUtils.isEmpty(packageName)){
            LogUtils.warn("包名为空 导入");
            return;
        }
        String fileName = getFilePath();

        String json = FileUtils.readString(getFilePath());
        if(!TextUtils.isEmpty(json)) {
            parseLocations(json);
            for (ModelLocation l : locations.values()) {
                l.setNeedUpdate(true); //加载的数据需要更新
            }
            LogUtils.info("read LocationMap,fileName:" + fileName + ",locmap:" + locations);
        }
    }

    public void saveLocations(){
        // dirty is cleared even when the save is skipped because the package name is empty.
        dirty = false;
        if(TextUtils.isEmpty(packageName)){
            LogUtils.warn("包名为空 无法保存");
            return;
        }
        String fileName = getFilePath();

        String json = toJson();
        LogUtils.info("write LocationMap,fileName:"+fileName+",locmap:"+json);
        FileUtils.writeString(fileName,json,1);
    }

    private String getFilePath() {
        // For example, package name a.b gives utman/touchdata/a.b/locmap.json.
        return String.format("utman/touchdata/%s/locmap.json",packageName);
    }

    public void setPackageName(String packageName) {
        // Setting the same name again skips both save and reload. On the first call the old name
        // is null, so saveLocations only logs a warning.
        if(TextUtils.equals(this.packageName,packageName))return;
        saveLocations();
        this.packageName = packageName;
        loadLocations();
    }

    public boolean isDirty() {
        return dirty;
    }

    public String toJson(){
        return gson.toJson(locations);
    }

    public HashMap<String,ModelLocation> parseLocations(String json){
        locations = gson.fromJson(json,new TypeToken<HashMap<String,ModelLocation>>(){}.getType());
        return locations;
    }
}
