package app.touch;

import com.melvivan.base.utils.MelvivanLog;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;
import com.melvivan.utman.touchservice.entity.KeyBean;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.ParamsBean;

/**
 * Adds the K5 reply parsers to the dispatcher created by the base constructor.
 */
public class K5ConnectionStrategy extends UsbConnectionStrategy {


    private GunConfig[] gunConfigs = new GunConfig[4];
    private int audioState;
    private int speed;
    private int fireLevel;
    private int subLevel;
    private boolean switchOn;

    public K5ConnectionStrategy(HjUsbConnection device) {
        super(device);
        responseDispatcher.register(new KeyConfigParser());
        responseDispatcher.register(new AudioStateHandler());
        responseDispatcher.register(new AudioStateParser());
        responseDispatcher.register(new RandomParser());
        responseDispatcher.register(new FlashLengthParser());
        responseDispatcher.register(new FlashLogParser());
        responseDispatcher.register(new K5PositionHandler());
        responseDispatcher.register(new ResetAckParser());
        responseDispatcher.register(new PressureParser());
    }

    /**
     * Unlike the base class, the whole buffer goes to the dispatcher unsplit, and size is ignored.
     */
    @Override
    public void onReceive(byte[] bytes, int size) {
        responseDispatcher.dispatch(bytes);
    }

    @Override
    public void sendInitialCommands() {
        send(new QueryAudioStateCommand());
        send(new QueryK5Command());

        send(new QueryFlagCommand());
        super.sendInitialCommands();

    }

    public void queryK5State() {
        send(new QueryK5StateCommand());
    }

    /**
     * Uses the last value given to setSubLevel, which is 0 until that setter is called.
     */
    public void setGunMode(int gun) {
        send(new SetGunPowerCommand(gun, subLevel));
    }

    /**
     * Follows the same sequence as the base method, with the gun configs sent between the
     * parameter packet and the reset time.
     */
    @Override
    public void sendParams(ParamsPacketBuilder builder) {
        byte[] paramsBytes = builder.buildPacket();
        MelvivanLog.error("paramsLength:" + paramsBytes.length);
        ParamsCommand paramsCommand = new ParamsCommand(paramsBytes);
        send(paramsCommand);

        applyParams(builder.getParams());

        MouseBean mouseBean = builder.getParams().getMouse();
        if (device.getHjDevice().getDeviceVersion().compareTo(new DeviceVersionBean(8, 8, 199)) >= 0) {
            // =============下发压枪时长============
            if (mouseBean != null) {
                this.send(new ResetTimeCommand(mouseBean.getAttribute().getResetTime()));
            }
        }
    }

    /**
     * A null at any step or fewer than four configs means no gun config is sent. The local array
     * shadows the field, which keeps its current contents.
     */
    private void applyParams(ParamsBean bean) {
        if (bean == null) {
            return;
        }
        KeyBean keyBean = bean.findUtmanSupportKey();
        if (keyBean == null) {
            return;
        }
        GunConfig[] gunConfigs = keyBean.getAttribute().getSupport().getK5Configs();
        if (gunConfigs == null || gunConfigs.length < 4) {
            return;
        }
        for (GunConfig gunConfig : gunConfigs) {
            sendGunConfig(gunConfig);
        }
    }

    public void sendGunConfig(GunConfig gunConfig) {
        send(new K5GunConfigCommand(gunConfig));
    }

    /**
     * Raw data writes send nothing on this connection.
     */
    @Override
    public void sendData(byte[] bytes) {

    }

    public void setPower(int power) {
        send(new SetPowerCommand(power));
        // PressureParser is registered in the constructor, so find is expected to return it here.
        PressureParser parser = responseDispatcher.find(PressureParser.class);
        parser.setPendingValue(power);
    }

    /**
     * Queries config slots 0 to 3, matching the four-slot gunConfigs array.
     */
    @Override
    public void sendQueryStates() {
        send(new QueryGunConfigCommand(0));
        send(new QueryGunConfigCommand(1));
        send(new QueryGunConfigCommand(2));
        send(new QueryGunConfigCommand(3));
    }

    public void setK5Switch(boolean open) {
        send(new SetK5SwitchCommand(open));

    }

    public void setRepeatEnabled(boolean repeat) {
        send(new SetRepeatEnabledCommand(repeat));

    }

    public void setSupportEnabled(boolean support) {
        send(new SetSupportEnabledCommand(support));
    }

    public void setK5Extra(int extra) {
        send(new SetK5ExtraCommand(extra));
    }


    public GunConfig[] getGunConfigs() {
        return gunConfigs;
    }


    public int getAudioState() {
        return audioState;
    }

    /**
     * AudioStateHandler also calls this, so a state reported by the device is sent back to it.
     */
    public void setAudioState(int audioState) {
        this.audioState = audioState;
        send(new SetAudioCommand(audioState));
    }


    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        send(new SetSpeedCommand(speed));

    }

    /**
     * This only sends; fireLevel is stored separately through setFireLevel.
     */
    public void setFire(int fireLevel) {
        send(new SetFireCommand(fireLevel));
    }

    public void sendFourTimeFire(FourTimeFireSupBean fireSupBean) {
        send(new FourTimeFireCommand(fireSupBean, device.getHjDevice().getDeviceVersion()));
    }

    public boolean isSwitchOn() {
        return switchOn;
    }

    /**
     * setSwitchOn, setFireLevel and setSubLevel only store values and send nothing.
     */
    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public int getFireLevel() {
        return fireLevel;
    }

    public void setFireLevel(int fireLevel) {
        this.fireLevel = fireLevel;
    }

    public void setSubLevel(int subLevel) {
        this.subLevel = subLevel;
    }

    public void setK5Value(int k5Value) {
        send(new SetK5ValueCommand(k5Value));
    }
}
