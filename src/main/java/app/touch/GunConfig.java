package app.touch;

import com.sta.mz.R;

import java.io.Serializable;

/**
 * K5GunConfigCommand sends index, isSupport, isRepeat and the three powers, each cut to one byte.
 */
public class GunConfig implements Serializable {


    public int power0;
    public int power1;
    public int power2;
    public int isSupport;
    public int isRepeat;
    public int index;


    /**
     * States 1 and 2 share the same icon; 0 gives c1 and any other value gives c0.
     */
    public int getRepeatResId() {
        switch (isRepeat) {
            case 0:
                return R.drawable.shoot_c1;
            case 1:
                return R.drawable.shoot_c2;
            case 2:
                return R.drawable.shoot_c2;
            default:
                return R.drawable.shoot_c0;
        }
    }

    /**
     * The mapping runs backwards: 0 gives p2, 1 gives p1, and 2 or any other value gives p0.
     */
    public int getSupportResId() {
        switch (isSupport) {
            case 0:
                return R.drawable.shoot_p2;
            case 1:
                return R.drawable.shoot_p1;
            case 2:
                return R.drawable.shoot_p0;
            default:
                return R.drawable.shoot_p0;
        }
    }

    /**
     * Only 1 and 2 have their own labels; 0 and unknown values read as closed.
     */
    public int getShootStr() {
        switch (isSupport) {
            case 1:
                return R.string.stateOpen;
            case 2:
                return R.string.ignore;
            default:
                return R.string.close;
        }
    }

    public int getRepeatStr() {
        switch (isRepeat) {
            case 1:
                return R.string.stateOpen;
            case 2:
                return R.string.ignore;
            default:
                return R.string.close;
        }
    }

    /**
     * All fields are ints, so the copy shares no state with the source.
     */
    public GunConfig(GunConfig gunConfig) {
        this.power0 = gunConfig.power0;
        this.power1 = gunConfig.power1;
        this.power2 = gunConfig.power2;
        this.isSupport = gunConfig.isSupport;
        this.isRepeat = gunConfig.isRepeat;
        this.index = gunConfig.index;
    }

    public GunConfig() {

    }

    @Override
    public String toString() {
        // Logs label this object K5GunConfigEvent, not GunConfig.
        return "K5GunConfigEvent{" +
                "power0=" + power0 +
                ", power1=" + power1 +
                ", power2=" + power2 +
                ", isSupport=" + isSupport +
                ", isRepeat=" + isRepeat +
                ", index=" + index +
                '}';
    }
}
