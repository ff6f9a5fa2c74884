package cn.soldalix.hardware.pen.device;

import com.midera.tqlpencomm.Dot;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads pen dots from bytes: the notifications a pen sends and the pen-data files recorded by
 * PenDataRecorder share one record layout (big-endian, RECORD_SIZE bytes each):
 * counter, section, owner, book, page (int each), time (long), x, y (short), fx, fy (byte,
 * hundredths), force, angle (short), type (byte: 0 down, 1 move, 2 up).
 * An incomplete record at the end is ignored.
 */
public class DotDecoder {

    public static final int RECORD_SIZE = 39;

    public static List<Dot> decode(byte[] bytes) {
        List<Dot> dots = new ArrayList<Dot>();
        if (bytes == null) {
            return dots;
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        while (buffer.remaining() >= RECORD_SIZE) {
            int counter = buffer.getInt();
            int section = buffer.getInt();
            int owner = buffer.getInt();
            int book = buffer.getInt();
            int page = buffer.getInt();
            long time = buffer.getLong();
            int x = buffer.getShort();
            int y = buffer.getShort();
            int fx = buffer.get();
            int fy = buffer.get();
            int force = buffer.getShort();
            int angle = buffer.getShort();
            int type = buffer.get();
            Dot.DotType dotType;
            if (type == 0) {
                dotType = Dot.DotType.PEN_DOWN;
            } else if (type == 2) {
                dotType = Dot.DotType.PEN_UP;
            } else {
                dotType = Dot.DotType.PEN_MOVE;
            }
            dots.add(new Dot(counter, section, owner, book, page, time, x, y, fx, fy, force, angle, dotType));
        }
        return dots;
    }

    /**
     * The record of one dot, in the layout decode reads.
     */
    static byte[] encode(Dot dot) {
        ByteBuffer buffer = ByteBuffer.allocate(RECORD_SIZE);
        buffer.putInt(dot.Counter);
        buffer.putInt(dot.SectionID);
        buffer.putInt(dot.OwnerID);
        buffer.putInt(dot.BookID);
        buffer.putInt(dot.PageID);
        buffer.putLong(dot.timelong);
        buffer.putShort((short) dot.x);
        buffer.putShort((short) dot.y);
        buffer.put((byte) dot.fx);
        buffer.put((byte) dot.fy);
        buffer.putShort((short) dot.force);
        buffer.putShort((short) dot.angle);
        byte type;
        if (dot.type == Dot.DotType.PEN_DOWN) {
            type = 0;
        } else if (dot.type == Dot.DotType.PEN_UP) {
            type = 2;
        } else {
            type = 1;
        }
        buffer.put(type);
        return buffer.array();
    }
}
