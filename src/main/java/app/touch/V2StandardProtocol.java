package app.touch;

import com.melvivan.utman.hjdevice.HJDevice;

/**
 * V2 protocol with the common parsers only.
 */
public class V2StandardProtocol extends V2Protocol {

    public V2StandardProtocol(HJDevice device) {
        super(device);
    }
}
