package app.touch;

import com.melvivan.utman.hjdevice.HJDevice;

/**
 * Legacy protocol whose extra parsers a subclass chooses by overriding registerHandlers; the
 * common V2 parsers stay registered.
 */
public class LegacyProtocolWithHooks extends LegacyProtocol {

    public LegacyProtocolWithHooks(HJDevice device) {
        super(device);
    }
}
