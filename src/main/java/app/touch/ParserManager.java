/*
 * Routes each incoming USB frame to the handler registered for its (module, command) key. The
 * constructor registers a fixed set of handlers, and each handler later receives the connection
 * given here.
 */
package app.touch;

import com.melvivan.base.utils.BytesFormatter;
import com.melvivan.base.utils.MelvivanLog;

import java.util.Collection;
import java.util.HashMap;

public class ParserManager {

    HjUsbConnection context;
    /**
     * Keyed by Command, so lookups depend on Command's equals and hashCode.
     */
    private HashMap<Command, PacketHandler> parsers;

    public ParserManager(HjUsbConnection context) {
        this.context = context;
        this.parsers = new HashMap<>();
        registerAll();
    }

    private void registerAll() {
        register(new VersionParser());
        register(new UpdaterVersionParser());
        register(new NoopParser());
        register(new KeyMouseParser());
        register(new StatusArrayParser());
        register(new StatusParser());
        register(new MouseIntervalParser());
        register(new WorkIntervalParser());
        register(new DfuIndexHandler());
    }

    /**
     * HashMap.put replaces any handler already registered under the same command, so the last
     * registration for a key wins.
     */
    public void register(PacketHandler parser) {
        Command command = parser.getCommand();
        parsers.put(command, parser);
    }

    /**
     * Matches only the exact runtime class, so a subclass does not match. Returns null when no
     * such handler is registered.
     */
    public <T extends PacketHandler> T find(Class<T> parserClass) {
        Collection<PacketHandler> all = parsers.values();
        for (PacketHandler p : all) {
            if (p.getClass().equals(parserClass)) {
                return (T) p;
            }
        }
        return null;
    }

    /**
     * 输入usb报文，分发处理
     */
    public void dispatch(byte[] packet) {
        // Frames whose command has no handler are logged and otherwise dropped.
        MelvivanLog.info("UsbParserManager", "onReceive:" + BytesFormatter.toHexString(packet, true));

        Command command = Command.fromPacket(packet);

        if (parsers.containsKey(command)) {
            PacketHandler handler = parsers.get(command);
            MelvivanLog.info("UsbParserManager", command + " parsed " + BytesFormatter.toHexString(packet, true));
            handler.handle(packet, context);
        } else {
            MelvivanLog.info("UsbParserManager", "not support cmd:" + command);
        }
    }
}
