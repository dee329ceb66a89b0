package app.touch;

import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.touchservice.entity.FourTimeFireSupBean;

public class FourTimeFireCommand extends UsbPacket {
    public FourTimeFireCommand(FourTimeFireSupBean supBean, DeviceVersionBean deviceVersionBean) {
        super(1, 33, buildSupportBytes(supBean, deviceVersionBean));
    }


    private static byte[] buildSupportBytes(FourTimeFireSupBean supBean, DeviceVersionBean deviceVersionBean) {
        int verSize = supBean.getSupSectionsVer().size();
        int horSize = supBean.getSupSectionsHor().size();
        if (deviceVersionBean.compareTo(new DeviceVersionBean(30, 8)) < 0) {
            verSize = 6;
            horSize = 6;
        }
        ByteBuffer2 buffer = new ByteBuffer2(verSize * 5 + horSize * 5 - 4);
        for (int i = 0; i < verSize - 1; i++) {
            FourTimeFireSupBean.SupSection supSection = supBean.getSupSectionsVer().get(i);
            int time = supSection.getTime();
            buffer.putShort(time);

        }
        for (int i = 0; i < verSize; i++) {
            FourTimeFireSupBean.SupSection supSection = supBean.getSupSectionsVer().get(i);
            buffer.putByte(supSection.getCalStand(supBean.rateVer));
            buffer.putByte(supSection.getCalSquat(supBean.rateVer));
            buffer.putByte(supSection.getCalDown(supBean.rateVer));
        }
        // times of all horizontal sections except the last one
        for (int i = 0; i < horSize - 1; i++) {
            FourTimeFireSupBean.SupSection supSection = supBean.getSupSectionsHor().get(i);
            int time = supSection.getTime();
            buffer.putShort(time);
        }
        // stand, squat and down values of every horizontal section
        for (int i = 0; i < horSize; i++) {
            FourTimeFireSupBean.SupSection supSection = supBean.getSupSectionsHor().get(i);
            buffer.putByte(supSection.getCalStand(supBean.rateHor));
            buffer.putByte(supSection.getCalSquat(supBean.rateHor));
            buffer.putByte(supSection.getCalDown(supBean.rateHor));
        }
        return buffer.getBytes(0, buffer.size());
    }
}
