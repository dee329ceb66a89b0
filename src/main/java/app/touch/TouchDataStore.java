/*
 * Stores per-package touch mapping data under utman/touchdata/<package>: parameter lists in
 * default.d and custom.d, a config file, the last-used selection, four-time-fire settings and a
 * last-text file. getParamsByRatio filters the default parameters by screen aspect ratio and, for
 * some packages on notched screens, shifts their x coordinates. findBestParams merges the custom
 * and default lists and picks one entry by device type and title. The save methods for lastdata
 * and foursup delete the rootDir-prefixed file before writing the new content.
 */
package app.touch;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.LastUseBean;
import com.melvivan.utman.touchservice.entity.MotionBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.melvivan.utman.touchservice.entity.PointBeanPercent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Predicate;

public final class TouchDataStore {
    private static final String TAG = "ais";

    public static String getDataFilePath(String pkgname, boolean isCustom, boolean isExternal) {
        // Paths are relative, such as utman/touchdata/<pkg>/custom.d, and isExternal prefixes
        // FileUtils.rootDir.
        String path = FileUtils.joinPath(new String[]{"utman/touchdata/", pkgname, isCustom ? "custom.d" : "default.d"});
        if (isExternal) path = FileUtils.joinPath(new String[]{FileUtils.rootDir, path});
        return path;
    }

    public static String getConfigFilePath(String pkgname, boolean isExternal) {
        String path = FileUtils.joinPath(new String[]{"utman/touchdata/", pkgname, "hjconfig.d"});
        if (isExternal) path = FileUtils.joinPath(new String[]{FileUtils.rootDir, path});
        return path;
    }

    public static String readConfig(String pkgname) {
        return FileUtils.readFile(getConfigFilePath(pkgname, false));
    }

    public static boolean writeConfig(String pkgname, String content) {
        return FileUtils.writeFile(getConfigFilePath(pkgname, false), content, 1);
    }

    public static List<ParamsFileBean> getParamsFiles(String pkgname, boolean isCustom) {
        List<ParamsFileBean> list = new ArrayList<>();
        String customFile = getDataFilePath(pkgname, isCustom, false);
        String scontent = FileUtils.readFile(customFile);
        // Null or empty content gives an empty list without calling the parser.
        if (TextUtils.isEmpty(scontent)) return list;
        return ParamsFileBean.getParamsFromFile(scontent, isCustom);
    }

    private static int reviseNotchX(int notchUpOrDown, int xlimit, int x) {
        MelvivanLog.debug("reviseNotchX notchWidth" + notchUpOrDown);
        // Moves x a quarter of the notch size toward the centre when it lies in the outer thirds.
        // With width 2340 and notch 80, x 300 becomes 320, x 2000 becomes 1980 and x 1000 stays;
        // all division is integer division.
        if (x < (xlimit / 3)) {
            x += notchUpOrDown / 4;
        } else if (x > (2 * xlimit / 3)) {
            x -= notchUpOrDown / 4;
        }

        return x;
    }

    private static ParamsBean adjustForNotch(Context mContext, ParamsBean paramsBean) {
        int xlimit = ScreenUtils2.getScreenWidth(mContext);
        int temproval = ScreenUtils2.getNotchHeight(mContext);

        // The bean is changed in place and returned, and only x values shift: each key's x, endX
        // and point x, plus the centre x of direction, motions and mouse. Null or empty parts are
        // skipped.
        ArrayList<KeyBean> keys = paramsBean.getKeys();
        if (keys != null && !keys.isEmpty()) {
            for (int i = 0; i < keys.size(); i++) {
                int x = keys.get(i).getX();
                KeyBean tBean = keys.get(i);
                tBean.setX(reviseNotchX(temproval, xlimit, x));

                x = keys.get(i).getEndX();
                keys.get(i).setEndX(reviseNotchX(temproval, xlimit, x));

                if (tBean.getPoints() != null) {
                    for (PointBeanPercent pBean : tBean.getPoints()) {
                        pBean.setX(reviseNotchX(temproval, xlimit, pBean.getX()));
                    }
                }
            }
        }

        paramsBean.setKeys(keys);
        DirectionBean directionBean = paramsBean.getDirection();
        if (directionBean != null) {
            directionBean.setCenterX(reviseNotchX(temproval, xlimit, directionBean.getCenterX()));
        }
        paramsBean.setDirection(directionBean);
        ArrayList<MotionBean> motions = paramsBean.getMotions();
        if (motions != null && !motions.isEmpty()) {
            for (int i = 0; i < motions.size(); i++) {
                int x = motions.get(i).getCenterX();
                motions.get(i).setCenterX(reviseNotchX(temproval, xlimit, x));
            }
        }
        paramsBean.setMotions(motions);

        MouseBean mouseBean = paramsBean.getMouse();
        if (mouseBean != null) {
            mouseBean.setCenterX(reviseNotchX(temproval, xlimit, mouseBean.getCenterX()));
        }
        paramsBean.setMouse(mouseBean);
        return paramsBean;
    }

    public static List<ParamsFileBean> getParamsByRatio(Context mContext, String pkgname) {
        List<ParamsFileBean> pList = getParamsFiles(pkgname, false);
        List<ParamsFileBean> ret = new ArrayList<>();
        String ratio = getScreenRatio(mContext);
        MelvivanLog.info(TAG, "ratio:%s", ratio);

        // notch correction only for these packages on notched screens
        boolean mustRevise = (PackageChecker.isHyxdPackage(pkgname)
                || pkgname.equals("com.tencent.tmgp.pubgmhd")
                || pkgname.equals("com.tencent.tmgp.sgame"))
                && ScreenUtils2.hasNotch(mContext);

        // Only entries whose ratio equals the screen's ratio are kept. Under mustRevise, each kept
        // entry's params JSON is parsed, adjusted and written back into the item itself.
        for (ParamsFileBean item : pList) {
            MelvivanLog.info(TAG, "bean.ratio :%s", item.ratio);
            if (TextUtils.equals(item.ratio, ratio)) {
                if (mustRevise) {
                    Gson gson = new Gson();
                    ParamsBean paramsBean = gson.fromJson(item.params, ParamsBean.class);
                    item.params = gson.toJson(adjustForNotch(mContext, paramsBean));

                }

                ret.add(item);
            }
        }
        // When no entry matches the ratio, the full default list is returned without notch
        // adjustment.
        if (ret.isEmpty()) ret = pList;
        return ret;
    }


    public static String getScreenRatio(Context mContext) {
        // Divides the long side by the short side so orientation does not matter. 1920x1080 gives
        // 1.78 and 16:9, 2160x1080 gives 2.0 and 18:9, and 2340x1080 gives 2.17 and 19.5:9;
        // exactly 2.1 also gives 19.5:9.
        float width = ScreenUtils2.getWidthWithOrientation(mContext, true);
        float height = ScreenUtils2.getHeightWithOrientation(mContext, true);
        double value;
        if (width > height) value = width / height;
        else value = height / width;
        if (value <= 1.9) return "16:9";
        else if (value > 1.9 && value < 2.1) return "18:9";
        else return "19.5:9";
    }

    public static ParamsFileBean findBestParams(Context mContext, String pkgname, int type, String title) {
        List<ParamsFileBean> defaultList = getParamsByRatio(mContext, pkgname);
        List<ParamsFileBean> customList = getParamsFiles(pkgname, true);
        ArrayList<ParamsFileBean> list = new ArrayList<>();
        // Custom entries are added before default ones, so among equal matches a custom entry
        // comes first.
        list.addAll(customList);
        list.addAll(defaultList);

        // The chain first keeps entries that match both device type and title, and if none do, it
        // falls back to matching device type alone. blockingGet makes the calling thread wait for
        // the result. With no match at all, a new empty ParamsFileBean is returned.
        List<ParamsFileBean> fullMatchResult = (List<ParamsFileBean>) Observable.fromIterable(list)
                .filter((Predicate<ParamsFileBean>) bean -> matchesDeviceAndTitle(type, title, bean))
                .toList()
                .flatMap(fullMatch -> pickMatchingParams(type, title, list, fullMatch))
                .blockingGet();
        return fullMatchResult.isEmpty() ? new ParamsFileBean() : fullMatchResult.get(0);
    }

    private static boolean matchesDeviceAndTitle(int type, String title, ParamsFileBean bean) {
        // Every bean's title must be non-null, because equals is called on it.
        return (bean.device == type) && (bean.title.equals(title));
    }

    private static SingleSource pickMatchingParams(int type, String title, ArrayList list, List fullMatch) {
        MelvivanLog.info(TAG, "设备类型:%s,上次标题:%s,全匹配 :%s", type, title, fullMatch);
        return fullMatch.isEmpty()
                ? Observable.fromIterable(list).filter((Predicate<ParamsFileBean>) bean -> matchesDevice(type, bean)).toList()
                : Single.just(fullMatch);
    }

    private static boolean matchesDevice(int type, ParamsFileBean bean1) {
        return bean1.device == type;
    }

    public static boolean saveLastUse(String pkgname, LastUseBean lBean) {
        // The old file is deleted through the rootDir-prefixed path and the result is ignored; the
        // new JSON is then written through the relative path.
        FileUtils.deleteFile(FileUtils.joinPath(FileUtils.rootDir, "utman/touchdata/", pkgname, "lastdata.txt"), false);
        String content = lBean.toJsonString();
        String path = "utman/touchdata/" + pkgname + "/lastdata.txt";
        return FileUtils.writeFile(path, content, 1);
    }

    public static LastUseBean loadLastUse(String pkgname) {
        String path = "utman/touchdata/" + pkgname + "/lastdata.txt";
        String content = FileUtils.readFile(path);
        LastUseBean lBean;
        // A NullPointerException, logged as the file being absent, and any other exception, logged
        // as possibly bad JSON, both return null.
        try {
            lBean = LastUseBean.fromJsonString(content);
        } catch (NullPointerException e) {
            MelvivanLog.info("没有该文件");
            return null;
        } catch (Exception e1) {
            MelvivanLog.warn("可能是Json格式不对");
            return null;
        }
        return lBean;
    }

    public static boolean saveFourTimeFireSup(List<FourTimeFireSupBean> list, String pkgname) {
        // The old file is removed first, and the result of the delete does not stop the write.
        deleteFourTimeFireSup(pkgname);
        String content = JsonUtils.toJson(list);
        String path = "utman/touchdata/" + pkgname + "/foursup.json";
        return FileUtils.writeFile(path, content, 1);
    }

    public static List<FourTimeFireSupBean> loadFourTimeFireSup(String pkgname) {
        String path = "utman/touchdata/" + pkgname + "/foursup.json";
        String content = FileUtils.readFile(path);
        List<FourTimeFireSupBean> list;
        try {
            // Failures inside JsonUtils.parseList come back as an empty list; null is returned
            // only if an exception escapes it.
            list = JsonUtils.parseList(content, FourTimeFireSupBean.class);
        } catch (NullPointerException e) {
            MelvivanLog.info("没有该文件");
            return null;
        } catch (Exception e1) {
            MelvivanLog.warn("可能是Json格式不对");
            return null;
        }
        return list;
    }

    public static boolean saveLastText(String pkgname, String content) {
        String path = "utman/touchdata/" + pkgname + "/last.txt";
        return FileUtils.writeFile(path, content, 1);
    }

    public static boolean deleteLastText(String pkgname) {
        String path = FileUtils.joinPath(FileUtils.rootDir, "utman/touchdata/", pkgname, "last.txt");
        return FileUtils.deleteFile(path, false);
    }

    public static boolean deleteFourTimeFireSup(String pkgname) {
        String path = FileUtils.joinPath(FileUtils.rootDir, "utman/touchdata/", pkgname, "foursup.json");
        return FileUtils.deleteFile(path, false);
    }

    public static boolean saveParams(String pkgname, boolean isCustom, List<ParamsFileBean> list) {
        String path = TouchDataStore.getDataFilePath(pkgname, isCustom, false);
        // A null list writes nothing and returns false, while an empty list writes empty content.
        if (list == null) {
            MelvivanLog.warn(TAG, "list is null, dismiss this save action.");
            return false;
        }
        StringBuilder sb = new StringBuilder();
        // Each item's toFileString output is appended in list order with no separator added here,
        // so the file format depends on toFileString.
        for (ParamsFileBean item : list) {
            sb.append(item.toFileString());
        }
        MelvivanLog.info(TAG, "save to:%s; data:%s.",
                path, sb.toString());
        return FileUtils.writeFile(path, sb.toString(), 1);
    }
}
