/*
 * Sends touch-map parameter packets to the selected device and reports the outcome to a
 * StatusCallback. It also listens for local broadcasts of parameters read back from the device, so
 * it can look up and report the game name. sendParams uses the USB connection when the selected
 * device is USB, and otherwise the V2XiaoyaoStrategy from getActiveConnection; it returns 0 or a
 * negative status code. The async variants do the database and device work on the io scheduler and
 * deliver results on the main thread, tracking each subscription in one CompositeDisposable.
 * Broadcasts arrive only between register and unregister.
 */
package app.touch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvivan.base.utils.LogUtil;
import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.helper.GlobalExceptionHelper;
import com.melvivan.utman.hjdevice.HJDeviceManager;
import com.melvivan.utman.hjdevice.DeviceNameUtils;
import com.melvivan.utman.hjdevice.HJDevice;
import com.sta.mz.R;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 传输配置文件辅助类
 */

public class ConfigTransfer {

    /**
     * The receiver is registered by register(); unregister() removes it and also calls
     * disposables.clear().
     */
    private ParamsReceiver receiver = new ParamsReceiver();
    /**
     * Optional: every notify path checks it for null, so with no callback set, results are
     * dropped.
     */
    private StatusCallback callback;
    private Context context;
    /**
     * Holds the subscriptions from sendParamsAsync and queryGameName so unregister can cancel
     * them. clear() leaves the composite able to accept later subscriptions.
     */
    private CompositeDisposable disposables;

    public ConfigTransfer(Context context) {
        this.context = context;
        this.disposables = new CompositeDisposable();
    }

    public ConfigTransfer register(){
        // 读取参数广播
        IntentFilter filter = new IntentFilter();
        // Both actions reach the receiver, but ParamsReceiver acts only on the READ action.
        filter.addAction("ACTION_TOUCH_MAP_READ_");
        filter.addAction("ACTION_TOUCH_MAP_WRITE_");

        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);

        return this;
    }

    /**
     * Returns a V2XiaoyaoStrategy only when the selected device has a K3-family name and its connection's
     * strategy is one; otherwise null.
     */
    public V2XiaoyaoStrategy getActiveConnection(){
        HJDevice selectHJDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        if(selectHJDevice != null && DeviceNameUtils.isK3FamilyName(selectHJDevice.getDeviceName())){
            BaseStrategy strategy = HJDeviceManager.getInstance().getStubBinder().getDeviceConnection(selectHJDevice).getStrategy();
            if(strategy instanceof V2XiaoyaoStrategy){
                return (V2XiaoyaoStrategy)strategy;
            }
        }

        return null;
    }

    /**
     * Disposes pending sends and name lookups first, so none of their callbacks fire after the
     * receiver is removed.
     */
    public void unregister(){
        if(disposables != null){
            disposables.clear();
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    public ConfigTransfer setCallback(StatusCallback callback){
        this.callback = callback;
        return this;
    }

    public void stopDevice(){
        // Writes a single zero byte to the active V2Xiaoyao connection, and does nothing when
        // there is none.
        if (getActiveConnection() != null) {
            getActiveConnection().writeSingleByte(0);
        }
    }

    /**
     * Status codes: -98 for an empty profile name, -99 for null params, -97 for no usable
     * connection. USB devices return 0; otherwise the result of writeParams is returned. It
     * queries the database and calls writeParams with a 5000 ms argument, which is why
     * sendParamsAsync runs it on the io scheduler.
     */
    public int sendParams(ParamsPacketBuilder packetBuilder) {
        if(packetBuilder.getProfileName().equals("")){
            return -98;
        }

        if(packetBuilder.getParams() == null){
            return -99;
        }

        // The profile name is looked up as a package name, and the matching game id becomes the
        // packet's slot.
        int gameId = HjDbManager.get().db().appInfoDao().getGameIdByPkgName(packetBuilder.getProfileName());
        LogUtil.info("ConfigTransfer","gameId:%s,query:%s",gameId,packetBuilder.getProfileName());
        packetBuilder.setSlot(gameId);

        HJDevice selectedDevice = HJDeviceManager.getInstance().getSelectedHJDevice();
        // A USB device takes precedence over the strategy path and always yields 0, even when no
        // USB connection is available to send on.
        if(selectedDevice != null && selectedDevice.isUsbDevice()){
            HjUsbConnection conn = HJDeviceManager.getInstance().getStubBinder().getUsbConnection();
            if(conn != null){
                conn.sendPacket(packetBuilder);
            }
            return 0;
        }

        if(getActiveConnection() != null){
            return getActiveConnection().writeParams(packetBuilder, true, 5000L);
        } else {
            return -97;
        }
    }

    /**
     * 异步发送参数设置命令
     * @param packetBuilder
     */
    public void sendParamsAsync(ParamsPacketBuilder packetBuilder) {
        // sendParams runs on the io scheduler. Its code reaches onTransferResult on the main
        // thread; if it throws instead, onError reports -96.
        disposables.add(Observable.just(packetBuilder)
                .map(this::sendParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTransferResult,this::onError));
    }

    private void onTransferResult(Integer errorCode){
        if(callback != null){
            callback.notifyStatus(errorCode);
        }
    }

    private void onError(Throwable throwable){
        if(callback != null){
            // -96 marks a send that threw an exception instead of returning a code.
            callback.notifyStatus(-96);
        }
        GlobalExceptionHelper.getInstance().handleThrowable(throwable);
    }

    public void cancelTransfer(int errorCode) {
        if (getActiveConnection() != null) {
            // Passes the given code to selectWriteChannel on the active connection, and does
            // nothing when there is none.
            getActiveConnection().selectWriteChannel(errorCode);
        }
    }

    /**
     * Looks up the name for gameId on the io scheduler, then reports it with errorCode as status
     * text on the main thread.
     */
    private void queryGameName(int errorCode, int gameId){
        disposables.add(
                Observable.just(gameId)
                .subscribeOn(Schedulers.io())
                .map(ConfigTransfer::findGameName)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(name->{
                    notifyGameName(errorCode,name);
                },exception->{
                    notifyGameNameError(errorCode,exception);
                }));
    }

    private static String findGameName(Integer id) {
        String name;
        // Id 0 means no game and skips the query. Both id 0 and an empty query result yield "",
        // which notifyGameName replaces with the game_other string.
        if(id == 0){
            name = "";
        }else{
            List<String> names = HjDbManager.get().db().appInfoDao()
                    .getGameNameById(id);
            LogUtil.info("notifyGameNameListener","gameId:%s,query:%s,thread:%s",id, names, Thread.currentThread());

            name = names != null && names.size() > 0 ? names.get(0) : "";
        }

        return name;
    }

    private void notifyGameName(int errorCode, String name) {
        if(TextUtils.isEmpty(name)){
            if(callback != null){
                callback.notifyStatusText(errorCode, context.getString(R.string.game_other));
            }
        } else{
            if(callback != null){
                callback.notifyStatusText(errorCode, name);
            }
        }

    }

    /**
     * A failed lookup still reports status text, falling back to game_other, before the error is
     * passed to the global handler.
     */
    private void notifyGameNameError(int errorCode, Throwable exception) {
        if(callback != null){
            callback.notifyStatusText(errorCode, context.getString(R.string.game_other));
        }

        GlobalExceptionHelper.getInstance().handleThrowable(exception);
    }

    private class ParamsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("ACTION_TOUCH_MAP_READ_".equals(action)){
                // errorCode defaults to 0 when the extra is missing.
                int errorCode = intent.getIntExtra("EXTRA_NO_", 0);
                byte[] params = intent.getByteArrayExtra("EXTRA_PARAMS_");
                // A missing payload, or one of 10 bytes or fewer, counts as game id 0; for
                // example, a 6-byte array is never parsed. Longer payloads go through
                // ParamsParser.
                int gameId = params == null || params.length <=10 ? 0
                        :new ParamsParser(params).parse().getGameId();
                queryGameName(errorCode,gameId);
            }
        }
    }

    /**
     * Ignores both notifications, for callers that need a non-null StatusCallback.
     */
    public static class NoOpCallback implements StatusCallback{

        @Override
        public void notifyStatus(int errorCode) {

        }

        @Override
        public void notifyStatusText(int errorCode, String text) {

        }
    }

}
