/*
 * Macro editing screen. It inflates a layout that holds a MacroViewUtman drawing area, add, delete
 * and save buttons, and a layer for draggable key views. keyItems maps each action id to the key
 * view whose data is that action's MacroKeyBean. loadMacro fills the map from a stored macro, the
 * add button appends tap keys, and clicking a key opens a DragViewMacroContainer whose result
 * comes back through updateKeyPair. Changes invalidate macroView, and drawMacroKeys paints lines
 * and circles for the stored beans. saveMacro writes all beans to a JSON file off the main thread
 * and then clears the keys; it needs loadMacro to have set macro first.
 */
package com.melvivan.utman.drag.widget.macro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melvivan.base.utils.DensityUtils;
import com.melvivan.base.utils.FileUtils;
import com.melvivan.base.utils.ScreenUtils2;
import com.melvivan.base.utils.ServerConfig;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.adapter.DragItemManager;
import com.melvivan.utman.drag.views.DragViewMacroKey;
import com.melvivan.utman.drag.views.base.DragViewItem;
import com.melvivan.utman.drag.views.container.DragViewMacroContainer;
import com.melvivan.utman.drag.widget.DragAbleBtn;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.touchservice.entity.MacroKeyBean;
import com.melvivan.utman.touchservice.entity.MacroUtmanBean;
import com.melvivan.utman.touchservice.service.ServiceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/*
  宏指令编辑界面
 */
public class MacroManagerUtman extends FrameLayout {
    private static final String TAG = "MacroManagerUtman";
    
    private Context context;
    private View container;
    private MacroViewUtman macroView;
    private DragAbleBtn addButton;
    private DragAbleBtn deleteButton;
    private DragAbleBtn saveButton;
    /**
     * Maps action id to key view. For a paired action only the begin view is stored here, and its
     * end view hangs off it as the dup key. The map is also read from the io thread in
     * writeMacroFile.
     */
    private ConcurrentHashMap<Integer, DragViewItem> keyItems;
    private FrameLayout macroArea;
    private FrameLayout keysLayer;
    /**
     * Always this; handed to each new DragViewMacroKey.
     */
    private MacroManagerUtman manager;
    private Paint borderPaint;
    private DragViewMacroContainer configContainer;
    //此宏指令的发起来源
    private MacroUtmanBean macro;

    public MacroManagerUtman(Context context) {
        super(context, null, 0);
        init(context);
        // The field is set after init. inflateViews works from the parameter, and later uses of
        // the field come from clicks after construction.
        this.context = context;
    }

    private void init(Context context) {
        inflateViews(context);
    }

    private void inflateViews(Context context) {
        // Inflated with no parent and not added to this FrameLayout; callers reach it through
        // getMacroContainer.
        container = LayoutInflater.from(context).inflate(R.layout.drag_config_setting_record_macro_ing_utman, null);
        macroView = (MacroViewUtman) container.findViewById(R.id.drag_config_macro_view_utman);
        macroView.setManagerUtman(this);

        addButton = (DragAbleBtn) container.findViewById(R.id.drag_config_macro_add);
        deleteButton = (DragAbleBtn) container.findViewById(R.id.drag_config_macro_delete);
        saveButton = (DragAbleBtn) container.findViewById(R.id.drag_config_macro_save);

        macroArea = (FrameLayout) container.findViewById(R.id.drag_config_macro_area);
        keysLayer = (FrameLayout) container.findViewById(R.id.drag_config_macro_keys);

        // Labels come from string resources. All three buttons share clickListener, which tells
        // them apart by view id.
        addButton.getContentView().setText(R.string.macro_container_add);
        deleteButton.getContentView().setText(R.string.macro_container_delete);
        saveButton.getContentView().setText(R.string.macro_container_save);
        addButton.setListener(clickListener);
        deleteButton.setListener(clickListener);
        saveButton.setListener(clickListener);
        keyItems = new ConcurrentHashMap<>();
        manager = this;

        // Dashed outline paint used only for the circles of type 103 actions in drawMacroKeys;
        // swipe lines use the caller's paint instead.
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);//设置画笔抗锯齿
        borderPaint.setStyle(Paint.Style.STROKE);//只描边，不填充
        borderPaint.setARGB(255, 248, 248, 255);
        borderPaint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2));

        // Dash pattern of alternating 5-pixel dashes and gaps, offset by 1.
        PathEffect effects = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        borderPaint.setPathEffect(effects);
    }

    //显示每个操作的配置界面
    private void showMacroContainer(DragViewItem dragItem) {
        // A new container is created on each call, so the field refers to the latest one, and that
        // is the one the exit listener removes.
        configContainer = new DragViewMacroContainer(context);
        configContainer.setOnExitListener(new DragViewMacroContainer.OnExitListener() {

            @Override
            public void onExit() {
                macroArea.removeView(configContainer);
            }
        });

        // The container is sized to the full screen width and height for the current orientation.
        int screenWidth = ScreenUtils2.getWidthWithOrientation(context, true);
        int screenHeight = ScreenUtils2.getHeightWithOrientation(context, true);
        if (macroArea.indexOfChild(configContainer) < 0) {
            LayoutParams params = new LayoutParams(
                    screenWidth, screenHeight);
            macroArea.addView(configContainer, params);
        }
        configContainer.setConfigDragViewItem(dragItem);
        configContainer.refreshItems();
        configContainer.show();
    }

    public View getMacroContainer() {
        return container;
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while macroView is null.
            if (macroView == null)
                return;

            int id = v.getId();
            if (id == R.id.drag_config_macro_delete) {
                // Deletes the entry whose id equals the map size, which is the newest key when ids
                // run from 1 to n; with ids 1, 2 and 3 it removes 3. A paired key also loses its
                // end view, the dup key.
                int size = keyItems.size();
                if (size >= 1) {
                    DragViewMacroKey key = (DragViewMacroKey) keyItems.get(size);
                    keysLayer.removeView(key);
                    keyItems.remove(size);
                    macroView.invalidate();
                    if (key.getDupKey() != null) {
                        keysLayer.removeView(key.getDupKey());
                        macroView.invalidate();
                    }
                }
            } else if (id == R.id.drag_config_macro_add) {
                //点击add则在view中心生成一个按键
                int dx = macroView.getWidth() / 2;
                int dy = macroView.getHeight() / 2;
                // The next id is size + 1, which keeps ids contiguous from 1 as the delete branch
                // expects. The key is type 101, and addMacroKey stores tap data for it.
                int id1 = keyItems.size() + 1;
                addMacroKey(null, 101, id1, dx, dy);
            } else if (id == R.id.drag_config_macro_save) {
                // saveMacro only starts the asynchronous write, so both views are dismissed before
                // the file is written.
                saveMacro();
                //保存后退出编辑
                DragItemManager.getInstance().dismissExclusiveView(configContainer);
                DragItemManager.getInstance().dismissExclusiveView((View)container);
            }
        }
    };

    /**
     * Subtracts the notch height reported by ScreenUtils2. It is applied only to x values, in
     * addMacroKeyPair and drawMacroKeys, while y values pass unchanged; with a notch of 80, x 500
     * becomes 420.
     */
    private int toLocalCoordinate(int cor) { //转换为针对宏生成的视图的坐标原点
        int statusBarHeight = ScreenUtils2.getNotchHeight(getContext());
        return cor - statusBarHeight;
    }

    /**
     * Creates a begin key and an end key for a two-point action. Both views start at macroView's
     * on-screen position and are then centred on the converted start and end points. Without a
     * bean, new swipe data is built for the begin key. The end key always gets its own tap data,
     * but edits to either point are written to the begin key's bean.
     */
    private void addMacroKeyPair(MacroKeyBean actoinBean, int type, int id, int startX, int startY, int endX, int endY) {
        int startXLoc = toLocalCoordinate(startX);
        int endXLoc = toLocalCoordinate(endX);

        int[] screenLoc = new int[2];
        macroView.getLocationOnScreen(screenLoc);
        int leftMargin = screenLoc[0];
        int topMargin = screenLoc[1];

        int dragItemWidth = macroView.getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);
        int dragItemHeight = macroView.getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
        LayoutParams startParams = new LayoutParams(dragItemWidth, dragItemHeight);

        startParams.leftMargin = leftMargin;
        startParams.topMargin = topMargin;
        //生成begin条目
        DragViewMacroKey beginItem = new DragViewMacroKey(context, manager);
        keysLayer.addView(beginItem, startParams);
        beginItem.setLeft(leftMargin);
        beginItem.setTop(topMargin);
        beginItem.moveToCenter(startXLoc, startY);
        if (actoinBean == null)
            beginItem.setSwipeMacroData(type, id, startXLoc, startY, endXLoc, endY);
        else
            beginItem.setMacroData(actoinBean);
        beginItem.setTextViewKey(String.valueOf(id) + getContext().getString(R.string.macro_manager_start));
        beginItem.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {
            @Override
            public void onItemDrag(DragViewItem itemView) {

            }

            @Override
            public void onItemClick(DragViewItem itemView) {
                showMacroContainer(itemView);
            }

            @Override
            public void onItemDoubleClick(DragViewItem itemView) {

            }

            @Override
            public void onItemLongClick(DragViewItem itemView) {

            }

            @Override
            public void onItemDragEnd(DragViewItem itemView) {
                //手指松开并且位置被改变后，重新赋值一次位置
                int x = itemView.getOriginX();
                // The new origin goes into the bean stored under id, which belongs to the begin
                // item, so the drawn line follows the moved point.
                int y = itemView.getOriginY();
                ((MacroKeyBean) keyItems.get(id).getData()).setStartX(x);
                ((MacroKeyBean) keyItems.get(id).getData()).setStartY(y);
                macroView.invalidate();
            }

            @Override
            public void onItemDelete(DragViewItem itemView) {

            }

            @Override
            public void onItemTouchBegin(DragViewItem itemView) {

            }

            @Override
            public void onItemZoom(DragViewItem itemView) {

            }

            @Override
            public void onRawTouch(MotionEvent event) {

            }
        });

        // Only the begin item is registered; the end item is reachable through setDupKey below.
        keyItems.put(id, beginItem);

        LayoutParams endParams = new LayoutParams(dragItemWidth, dragItemHeight);
        endParams.leftMargin = leftMargin;
        endParams.topMargin = topMargin;

        DragViewMacroKey endItem = new DragViewMacroKey(context, manager);
        keysLayer.addView(endItem, endParams);

        //双向绑定
        beginItem.setDupKey(endItem);
        endItem.setLeft(leftMargin);
        endItem.setTop(topMargin);
        endItem.moveToCenter(endXLoc, endY);
        endItem.setTapMacroData(type, id, endXLoc, endY); //end固定为tap模式
        endItem.setTextViewKey(id + getContext().getString(R.string.macro_manager_end));

        endItem.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {

            @Override
            public void onItemDrag(DragViewItem itemView) {

            }

            @Override
            public void onItemClick(DragViewItem itemView) {
                // Clicking the end point edits the begin item, whose bean describes the whole
                // pair.
                showMacroContainer(beginItem);
            }

            @Override
            public void onItemDoubleClick(DragViewItem itemView) {

            }

            @Override
            public void onItemLongClick(DragViewItem itemView) {

            }

            @Override
            public void onItemDragEnd(DragViewItem itemView) {
                //手指松开并且位置被改变后，重新赋值一次位置
                int x = itemView.getOriginX();
                // The end point's new position is stored as endX and endY of the begin item's
                // bean, not in the end item's own tap data.
                int y = itemView.getOriginY();
                ((MacroKeyBean) keyItems.get(id).getData()).setEndX(x);
                ((MacroKeyBean) keyItems.get(id).getData()).setEndY(y);
                macroView.invalidate();
            }

            @Override
            public void onItemDelete(DragViewItem itemView) {

            }

            @Override
            public void onItemTouchBegin(DragViewItem itemView) {

            }

            @Override
            public void onItemZoom(DragViewItem itemView) {

            }

            @Override
            public void onRawTouch(MotionEvent event) {

            }
        });
        macroView.invalidate();
    }

    //添加一个宏item
    private void addMacroKey(MacroKeyBean actoinBean, int type, int id, int startX, int startY) {
        // Creates one key at (startX, startY) with no coordinate conversion. A null bean means a
        // new key, so tap data is built from the arguments; otherwise the loaded bean is attached
        // as the key's data.
        DragViewMacroKey startItem = new DragViewMacroKey(context, manager);

        int[] screenLoc = new int[2];
        macroView.getLocationOnScreen(screenLoc);
        int leftMargin = screenLoc[0];
        int topMargin = screenLoc[1];

        int dragItemWidth = macroView.getResources().getDimensionPixelOffset(R.dimen.drag_item_view_width);
        int dragItemHeight = macroView.getResources().getDimensionPixelOffset(R.dimen.drag_item_view_height);
        LayoutParams startParams = new LayoutParams(dragItemWidth, dragItemHeight);

        startParams.leftMargin = leftMargin;
        startParams.topMargin = topMargin;

        keysLayer.addView(startItem, startParams);
        startItem.setLeft(leftMargin);
        startItem.setTop(topMargin);
        startItem.moveToPosition(startX, startY, true);
        if (actoinBean == null)
            startItem.setTapMacroData(type, id, startX, startY);
        else
            startItem.setMacroData(actoinBean);
        startItem.setTextViewKey(String.valueOf(id));

        startItem.setOnDragViewItemDragListener(new DragViewItem.DragItemListener() {
            @Override
            public void onItemDrag(DragViewItem itemView) {

            }

            @Override
            public void onItemClick(DragViewItem itemView) {
                showMacroContainer(itemView);
            }

            @Override
            public void onItemDoubleClick(DragViewItem itemView) {

            }

            @Override
            public void onItemLongClick(DragViewItem itemView) {

            }

            @Override
            public void onItemDragEnd(DragViewItem itemView) {
                //手指松开并且位置被改变后，重新赋值一次位置
                int x = itemView.getOriginX();
                int y = itemView.getOriginY();

                ((MacroKeyBean) startItem.getData()).setStartX(x);
                ((MacroKeyBean) startItem.getData()).setStartY(y);
                // Registers this item under its id again, so the entry points to it even after
                // updateKeyPair has stored another view there.
                keyItems.put(id, startItem);
            }

            @Override
            public void onItemDelete(DragViewItem itemView) {

            }

            @Override
            public void onItemTouchBegin(DragViewItem itemView) {

            }

            @Override
            public void onItemZoom(DragViewItem itemView) {

            }

            @Override
            public void onRawTouch(MotionEvent event) {
                macroView.invalidate();
            }
        });

        keyItems.put(id, startItem);
    }

    //初始化加载
    public void loadMacro(MacroUtmanBean macro) {
        // Types 101 and 103 become single keys, and every other type becomes a begin and end pair.
        // Ids come from the beans, so the add button continues from the count of loaded entries.
        this.macro = macro;
        List<MacroKeyBean> actionBeanList = macro.getActions();
        for (MacroKeyBean actoinBean : actionBeanList) {
            if (actoinBean.getType() == 101) {
                addMacroKey(actoinBean, actoinBean.getType(), actoinBean.getId(), actoinBean.getStartX(), actoinBean.getStartY());
            } else if (actoinBean.getType() == 103) {
                addMacroKey(actoinBean, actoinBean.getType(), actoinBean.getId(), actoinBean.getStartX(), actoinBean.getStartY());
            } else
                addMacroKeyPair(actoinBean, actoinBean.getType(), actoinBean.getId(), actoinBean.getStartX(), actoinBean.getStartY(), actoinBean.getEndX(), actoinBean.getEndY()); //end will change when swipe
        }
    }

    public void saveMacro() {
        // Builds baseDir + "touchdata/<currentPackage>/macro/macro_touch.d".
        final String path = String.format(ServerConfig.baseDir.concat("touchdata/%s/macro/macro_touch.d"), ServiceConstants.currentPackage);
        // Runs writeMacroFile on an io thread and clears the keys on the main thread once it
        // returns. On failure the error goes to GlobalExceptionHelper and the keys stay in place.
        MacroManagerUtman that = this;
        Observable.fromCallable(() -> that.writeMacroFile(path))
                .subscribeOn(Schedulers.io())//读取文件异步
                .observeOn(AndroidSchedulers.mainThread())//回UI线程
                .subscribe((Consumer<Integer>) integer -> {
                    that.clearKeys(integer);
                }, (Consumer<Throwable>) throwable -> {
                    reportError(throwable);
                });
    }

    //写入宏指令到文件
    private Integer writeMacroFile(String path) {
        //将keyed转换为action list
        macro.setActions(new ArrayList<>());
        // The action list is rebuilt from scratch in the map's iteration order, one bean per
        // entry, so a paired key contributes a single bean.
        for (Map.Entry<Integer, DragViewItem> curEntry : keyItems.entrySet()) {
            MacroKeyBean bean = (MacroKeyBean) curEntry.getValue().getData();
            macro.addAction(bean);
        }
        List<MacroUtmanBean> macroUtmanBeanUtmen = new ArrayList<>();
        //找出文件中的相同id进行替换,note:id是从1开始
        String macroStr = FileUtils.readString(path);
        // An empty read leads to creating the parent directories for the first write; otherwise
        // the content must parse as a JSON array of MacroUtmanBean objects.
        if (macroStr.equals("")) {
            FileUtils.createDirs(new File(path).getParent());
        } else {
            JsonArray assignInfoJsonArray = new JsonParser().parse(macroStr).getAsJsonArray();
            Gson gson = new Gson();
            for (JsonElement element : assignInfoJsonArray) {
                MacroUtmanBean item = gson.fromJson(element, MacroUtmanBean.class);
                macroUtmanBeanUtmen.add(item);
            }
        }
        //没找到相同的
        boolean notFound = true;
        // Every stored macro with the same id has its actions replaced, not just the first one; if
        // none matches, the current macro is appended.
        for (int i = 0; i < macroUtmanBeanUtmen.size(); i++) {
            if (macroUtmanBeanUtmen.get(i).getId() == macro.getId()) {
                macroUtmanBeanUtmen.get(i).setActions(macro.getActions());
                notFound = false;
            }
        }
        if (notFound)
            macroUtmanBeanUtmen.add(macro);

        String content = new Gson().toJson(macroUtmanBeanUtmen);
        FileUtils.writeString(path, content, false);
        // The returned value only signals completion; clearKeys ignores it.
        return 1;
    }

    private void clearKeys(Integer integer) {
        // Runs on the main thread after a successful write. It removes every key view and empties
        // the map, leaving macro itself unchanged.
        keysLayer.removeAllViews();
        keyItems.clear();
    }

    private static void reportError(Throwable e) {
        GlobalExceptionHelper.getInstance().handleThrowable(e);
    }

    //配置界面完成后导致的更新,有可能：1.swipe变为tap,2.tap变为swipe
    public void updateKeyPair(MacroKeyBean bean, DragViewMacroKey end) {
        int id = bean.getId();
        keyItems.put(id, end);
        // Type 102 needs an end point, so the lone view is dropped and addMacroKeyPair builds a
        // fresh begin and end pair 10 pixels apart; start (300, 400) gives end (310, 410).
        // addMacroKeyPair then replaces the id's entry with its new begin item.
        if (bean.getType() == 102) { //添加到列表并且缺少另一个点,new copy
            if (end.getDupKey() == null) {
                keysLayer.removeView(end);
                ((MacroKeyBean) end.getData()).setEndX(bean.getStartX() + 10); //init rang only 10
                ((MacroKeyBean) end.getData()).setEndY(bean.getStartY() + 10);
                keyItems.put(id, end);
                addMacroKeyPair(bean, bean.getType(), id, bean.getStartX(), bean.getStartY(), bean.getStartX() + 10, bean.getStartY() + 10);
            }
        } else { //去除线条的内容
            // Any other type loses its end view and the link to it, is relabelled with the bare
            // id, and has its end coordinates reset to 0.
            if (end.getDupKey() != null) {
                keysLayer.removeView(end.getDupKey());
                end.setDupKey(null);
                end.setTextViewKey(String.valueOf(id));
                ((MacroKeyBean) end.getData()).setEndX(0);
                ((MacroKeyBean) end.getData()).setEndY(0);
            }
            macroView.invalidate(); //repaint
        }
    }

    /**
     * Type 102 beans are drawn as a line with the caller's paint, and type 103 beans as a circle
     * of radius getR() with borderPaint. x values are converted and y values are not; other types
     * draw nothing.
     */
    public void drawMacroKeys(Canvas canvas, Paint paint) {
        for (Map.Entry<Integer, DragViewItem> curEntry : keyItems.entrySet()) {
            MacroKeyBean bean = (MacroKeyBean) curEntry.getValue().getData();
            if (bean.getType() == 102)  //swipe
                canvas.drawLine(toLocalCoordinate(bean.getStartX()), bean.getStartY(), toLocalCoordinate(bean.getEndX()), bean.getEndY(), paint);
            if (bean.getType() == 103)
                canvas.drawCircle(toLocalCoordinate(bean.getStartX()), bean.getStartY(), bean.getR(), borderPaint);
        }
    }
}
