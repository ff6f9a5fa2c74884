/*
 * Models one sampled pen dot: page coordinates split into integer and hundredth parts, pressure,
 * angle, time, and a down, move or up stroke phase. The full constructor stores the raw fields and
 * derives scaled absolute coordinates through toAbsolute. The no-arg constructor leaves every
 * field at its default. Instances are Serializable and carry a drawing color that defaults to
 * black.
 */
package com.midera.tqlpencomm;

import android.graphics.Color;

import java.io.Serializable;

public class Dot implements Serializable {
    public static enum DotType {
        PEN_DOWN,
        PEN_MOVE,
        PEN_UP
    }

    public int Counter;//Dot数据的序列号
    public int SectionID;//区域编码
    public int OwnerID;//所有者编码
    public int BookID;//笔记本编码
    public int PageID;//页编码
    public long timelong;//时间戳
    public int x;//x坐标整数部分
    public int y;//y坐标整数部分
    public int fx;//x坐标小数部分（百分之一）
    public int fy;//y坐标小数部分（百分之一）
    public int force;//压力传感器的值
    public DotType type;//点类型：下笔、移动、抬笔
    public int angle;//角度
    public float ab_x;//绝对坐标x，(x + fx / 100) * 15
    public float ab_y;//绝对坐标y，(y + fy / 100) * 15
    public int color = Color.BLACK;

    /**
     * Leaves type null and ab_x, ab_y at 0; setting x or fx afterwards does not fill them in.
     */
    public Dot() {
    }

    public Dot(int counter, int sectionID, int ownerID, int bookID, int pageID,
               long timelong, int x, int y, int fx, int fy, int force, int angle, DotType type) {
        Counter = counter;
        SectionID = sectionID;
        OwnerID = ownerID;
        BookID = bookID;
        PageID = pageID;
        this.timelong = timelong;
        this.x = x;
        this.y = y;
        this.fx = fx;
        this.fy = fy;
        this.force = force;
        this.angle = angle;
        this.type = type;

        // Computed once here, so later changes to x, y, fx or fy leave ab_x and ab_y stale; for
        // example x=2, fx=0 gives 30.0.
        ab_x = toAbsolute(x, fx);
        ab_y = toAbsolute(y, fy);
    }

    /**
     * Adds the hundredths part to the integer part, then scales by 15. Float division keeps the
     * fraction, e.g. whole=10, hundredths=50 gives (10 + 0.5) * 15 = 157.5.
     */
    public static float toAbsolute(int whole, int hundredths) {
        return (whole + (float) hundredths / 100) * 15f;
    }

    public String getTypeStr() {
        // Returns an empty string when type is null, as after the no-arg constructor.
        String str = "";
        if (type == DotType.PEN_DOWN) {
            str = "PEN_DOWN";
        } else if (type == DotType.PEN_MOVE) {
            str = "PEN_MOVE";
        } else if (type == DotType.PEN_UP) {
            str = "PEN_UP";
        }
        return str;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // Omits ab_x, ab_y and color.
        return "{" +
                "Counter:" + Counter +
                ", SectionID:" + SectionID +
                ", OwnerID:" + OwnerID +
                ", BookID:" + BookID +
                ", PageID:" + PageID +
                ", timelong:" + timelong +
                ", x:" + x +
                ", y:" + y +
                ", fx:" + fx +
                ", fy:" + fy +
                ", force:" + force +
                ", type:" + type +
                ", angle:" + angle +
                '}';
    }
}
