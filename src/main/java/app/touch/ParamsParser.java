/*
 * Copies bytes 2 to 5 of a parameter payload into a TouchMapConfig; the other bytes are not read.
 * ConfigTransfer only parses payloads longer than 10 bytes.
 */
package app.touch;

/**
 * 参数数据解析器
 */

public class ParamsParser {

    private byte[] data;

    public ParamsParser(byte[] data) {
        this.data = data;
    }

    public TouchMapConfig parse(){
        ByteBuffer2 bb = new ByteBuffer2(data);

        TouchMapConfig tmConfig = new TouchMapConfig();

        tmConfig.setByte2(bb.byteAt(2));
        tmConfig.setByte3(bb.byteAt(3));
        tmConfig.setByte4(bb.byteAt(4));
        tmConfig.setByte5(bb.byteAt(5));

        return tmConfig;
    }
}
