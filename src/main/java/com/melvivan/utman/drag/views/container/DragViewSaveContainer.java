/*
 * Shows a fixed panel for saving or uploading the current key mapping. setDevice chooses the
 * connection type, sets the icon, builds a default name from the cached params and lists only the
 * cached entries for that device. onClick handles the buttons: save dispatches an EventBus2 event
 * with the title and description; one upload goes through ApiClient as an Rx call tracked in
 * disposables; the other posts JSON with OkHttp to the touch-map host. getNetData queries that
 * host and replaces the list with the result. Both uploads and save use the same title rule: the
 * typed name, else the hint, and null if it is only whitespace.
 */
package com.melvivan.utman.drag.views.container;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melvivan.base.beans.HjNetData;
import com.melvivan.base.utils.DeviceUtils;
import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.base.utils.KeyboardUtils;
import com.melvivan.base.utils.NumberUtils;
import com.melvivan.utman.R;
import com.melvivan.utman.drag.KeysMapManager;
import com.melvivan.utman.drag.adapter.ConfigLoadSaveAdapter;
import com.melvivan.utman.drag.views.base.DragView;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.touchservice.entity.ParamsBean;
import com.melvivan.utman.touchservice.entity.ParamsFileBean;
import com.lzy.okhttputils.OkHttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.touch.ApiClient;
import okhttp3.Call;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.touch.EventBus2;
import app.touch.FloatBallManager;
import app.touch.PrefsManager;
import com.lzy.okhttputils.request.PostRequest;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.Response;
import io.reactivex.schedulers.Schedulers;
import com.lzy.okhttputils.callback.StringCallback;
import app.touch.TouchDataStore;

public class DragViewSaveContainer extends DragView implements View.OnClickListener {
    private KeysMapManager repository;
    private static final String TAG20 = DragViewSaveContainer.class.getSimpleName();
    private ImageView deviceIcon;
    private EditText nameEdit,descEdit;
    //adapter
    private ConfigLoadSaveAdapter adapter;
    List<ParamsFileBean> items;
    private View rootView;
    //params
    private ParamsBean params;
    private int connectionType;
    /**
     * Holds pending ApiClient uploads; onDetachedFromWindow clears it, which disposes them so
     * their results are not delivered after detach.
     */
    CompositeDisposable disposables = new CompositeDisposable();
    @Override
    protected View createContentView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dragv_setting_save, null);
        return rootView;
    }

    /**
     * Titles starting with the prefix have the text between prefix+1 and the last character
     * checked; numeric ones are collected, and the name uses the largest plus one. For example,
     * with titles "P(2)" and "P(5)" the suffixes "2" and "5" give "P(6)". With no matching titles
     * the name is "P(1)".
     */
    private String generateDefaultName(List<ParamsFileBean> itemList) {
        String prefix = getContext().getString(R.string.dragv_config_save_default_name);
        List<Integer> versions = new ArrayList<>();
        for (ParamsFileBean itemInfo : itemList) {
            // The length check requires at least one more character than the prefix plus one, so
            // the substring bounds stay valid.
            if (itemInfo.title.startsWith(prefix) && itemInfo.title.length() > prefix.length() + 1) {
                String versionStr = itemInfo.title.substring(prefix.length() + 1, itemInfo.title.length() - 1);
                MelvivanLog.debug(TAG20, "existed default name, suffix:%s.", versionStr);
                if (NumberUtils.isNumeric(versionStr)) {
                    versions.add(Integer.parseInt(versionStr));
                }
            }
        }
        int curVer = versions.size() > 0 ? Collections.max(versions) : 0;
        return String.format(Locale.CHINA, "%s(%d)", prefix, curVer + 1);
    }

    /**
     * The hint is built from all cached entries, whatever their device, while the list shows only
     * entries whose device equals the connection.
     */
    public void setDevice(int connection) {
        connectionType = connection;
        deviceIcon.setImageResource(KeysMapToolBar.getToolbarIcon(connection));
        List<ParamsFileBean> sources = repository.getCachedParams();
        nameEdit.setHint(generateDefaultName(sources));
        items.clear();
        for (ParamsFileBean itemInfo : sources) {
            if (itemInfo.device == connection) {
                items.add(itemInfo);
            }
        }
        adapter.setData(items, true);
    }

    private OnExitListener exitListener;

    public void setOnExitListener(OnExitListener l) {
        exitListener = l;
    }

    private OnDataDelListener dataDelListener;

    public void setOnDataDelListener(OnDataDelListener l) {
        dataDelListener = l;
    }

    /**
     * Host of the touch-map server, read from the "touch_map_host" preference; 203.0.113.10 when
     * none is stored.
     */
    static String touchMapHost() {
        return (String) PrefsManager.getInstance().getValue("touch_map_host", "203.0.113.10");
    }

    private void getNetData() {
        // Asks for page 1 with up to 1000 rows, filtered by type 1, the connection type, the
        // current scene key and the screen id. A JSONException is only printed, and the request is
        // still sent.
        JSONObject send_gson = new JSONObject();
        try {
            send_gson.put("session", "");
            JSONObject pagination = new JSONObject();
            pagination.put("page", 1);
            pagination.put("page_size", 1000);
            JSONObject filters = new JSONObject();
            filters.put("type", 1);
            filters.put("connection", connectionType);
            filters.put("pkg", FloatBallManager.getSceneKey());
            filters.put("desc", DeviceUtils.getScreenId(getContext(), true));
            send_gson.put("pagination", pagination);
            send_gson.put("filters", filters);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /* 网络查询 */
        PostRequest postRequest = OkHttpUtils.post("http://" + touchMapHost() + ":9099/?r=api/b/touch/query")
                .readTimeOut(5000L);//超时时间
        // The whole JSON body is sent as the single form parameter "body".
        postRequest.params("body", send_gson.toString());
        StringCallback dialoghttpCallback = new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                MelvivanLog.info("映射下载:", "=============" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    // Error 0 replaces the list with the parsed rows, and any other code empties
                    // it. A response that is not valid JSON only prints the exception and leaves
                    // the list unchanged.
                    switch (obj.getInt("error")) {
                        case 0: {//查询成功
                            //获取一个jsonArray
                            JSONArray jsonArray = obj.getJSONArray("data");
                            List<ParamsFileBean> data = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each row's "config", "touchid", "connection" and "name" fill
                                // params, touchid, device and title.
                                ParamsFileBean bean = new ParamsFileBean();
                                bean.params = jsonArray.getJSONObject(i).getString("config");
                                bean.touchid = jsonArray.getJSONObject(i).getInt("touchid");
                                bean.device = jsonArray.getJSONObject(i).getInt("connection");
                                bean.title = jsonArray.getJSONObject(i).getString("name");
                                data.add(bean);
                            }
                            items.clear();
                            items.addAll(data);
                            adapter.setData(items, true);
                            break;
                        }
                        default://查询失败
                            items.clear();
                            adapter.setData(items, true);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                MelvivanLog.error("映射下载:", "===========e==" + e.toString());
                Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
                //异常情况下清空数据
                items.clear();
                adapter.setData(items, true);
            }
        };
        postRequest.execute(dialoghttpCallback);
    }

    /**
     * Hides the panel and the soft keyboard before notifying the exit listener.
     */
    public void dismiss() {
        setVisibility(GONE);
        KeyboardUtils.hideKeyboard(getContext(),nameEdit);
        if (exitListener != null) {
            exitListener.onExit();
        }
    }

    @Override
    public void onClick(View v) {
            if (v.getId() == R.id.save_btn) {
                // Event 5 carries a bundle with the title under "title" and the description under
                // "save_data_description".
                EventBus2.Event event = new EventBus2.Event();
                event.what = 5;
                Bundle bundle = new Bundle();
                String title =nameEdit.getText().toString() ;
                if (TextUtils.isEmpty(title)) {
                    title=nameEdit.getHint().toString();
                }
                // A whitespace-only title is stored as null instead of the blank text.
                bundle.putString("title", title.trim().equals("") ? null : title);
                bundle.putString("save_data_description", descEdit.getText().toString());
                event.data = bundle;
                EventBus2.getInstance().dispatchEvent(event);
            } else if (v.getId() == R.id.config_exit_btn) {//退出
                dismiss();

            } else if (v.getId() == R.id.upload_mapping) {//上传服务器
                String title = nameEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    title = nameEdit.getHint().toString();
                }
                title = title.trim().equals("") ? null : title;
                // params is serialized with Gson. The request runs on the io scheduler, and the
                // result or error is handled on the main thread.
                Disposable dis = ApiClient.getInstance().getApiService().uploadTouchData(title, FloatBallManager.getSceneKey(), connectionType, new Gson().toJson(params), TouchDataStore.getScreenRatio(getContext()))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> showUploadResult(data), throwable -> showUploadError(throwable));
                disposables.add(dis);
            } else if (v.getId() == R.id.upload_tv_mapping) {
                String title = nameEdit.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    title = nameEdit.getHint().toString();
                }
                title = title.trim().equals("") ? null : title;
                // The body puts the scene key, serialized params, screen id, connection, name,
                // description and type 1 under "data". A JSONException only prints the error and
                // the partial body is still posted.
                JSONObject send_gson = new JSONObject();
                try {
                    send_gson.put("session", "");
                    JSONObject data = new JSONObject();
                    data.put("pkg", FloatBallManager.getSceneKey());
                    data.put("config", new Gson().toJson(params));
                    data.put("screenid", DeviceUtils.getScreenId(getContext(), true));
                    data.put("connection", connectionType);
                    data.put("name", title);
                    data.put("desc", descEdit.getText().toString());
                    data.put("type", 1);
                    send_gson.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                /* 网络发送*/
                PostRequest postRequest = OkHttpUtils.post("http://" + touchMapHost() + ":9099/?r=api/b/touch/add");
                postRequest.params("body", send_gson.toString());
                StringCallback loginhttpCallback = new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        try {
                            JSONObject obj = new JSONObject(s);
                            // Error 0 shows the success toast. Any other code, or a response that
                            // cannot be parsed, shows the failure toast.
                            switch (obj.getInt("error")) {
                                case 0: {
                                    Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_success), Toast.LENGTH_SHORT).show();
                                    break;
                                }
                                default:
                                    Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_failure), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_failure), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A network error shows the abnormality toast instead of the failure
                        // toast.
                        super.onError(call, response, e);
                        Toast.makeText(getContext(), getContext().getString(R.string.DragViewSaveContainer_upload_abnormality), Toast.LENGTH_SHORT).show();
                    }
                };
                postRequest.execute(loginhttpCallback);


            }
    }

    private void showUploadResult(HjNetData result) {
        MelvivanLog.info(TAG20, "netResultHjNetData:%s", result);
        // On a non-OK result the server's message is shown as the toast text.
        if (result.isOK()) {
            Toast.makeText(getContext(), R.string.DragViewSaveContainer_upload_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void showUploadError(Throwable throwable) {
        // The error is shown as a toast and also passed to GlobalExceptionHelper.
        Toast.makeText(getContext(), R.string.drag_upload_touch_data_error, Toast.LENGTH_SHORT).show();
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }
    /**
     * set parent life status listener
     */
    @Override
    protected void onAttachedToWindow() {
        // parentLifeListener is the inherited lifecycle listener: reset() on attach, release() on
        // detach.
        if (null != parentLifeListener) {
            parentLifeListener.reset();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (null != parentLifeListener) {
            parentLifeListener.release();
        }
        // Disposes every pending upload still tracked here; the composite stays usable for later
        // uploads.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    @Override
    protected boolean canZoom() {
        // This panel and the three overrides below turn off zooming, edge snapping, moving and
        // delete-zone detection, so the panel stays where it is placed.
        return false;
    }

    @Override
    protected boolean shouldSnapToEdge() {
        return false;
    }

    @Override
    protected boolean canMove() {
        return false;
    }

    @Override
    protected boolean isOverDeleteView() {
        return false;
    }

    public interface OnExitListener {
        void onExit();
    }

    public interface OnDataDelListener {

    }

    protected DragViewSaveContainer(Context context) {
        super(context);
    }
}
