/*
 * Response for terminal devices. It can carry lists of screens and terminals or single screen,
 * terminal, vPos and vBox entries, all of the TerminalInfo type; any slot not present stays null.
 */
package cn.soldalix.groups.logic.transport.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TerminalResp extends BaseResp{
     public ArrayList<TerminalInfo> screens;
     public TerminalInfo screen;
     public List<TerminalInfo> terminals;
     public TerminalInfo terminal;
     public TerminalInfo vPos;
     public TerminalInfo vBox;
    public static class TerminalInfo implements Serializable{
          public String status;
          public String serialNumber;
          public Long schoolId;
          public Long id;
          /**
           * Flag fields such as isFaceDetect, isOnline and isAttendance are Strings, so callers
           * compare text rather than booleans.
           */
          public String isFaceDetect;
          public String categoryId;
          public Long placeId;
          public String macAddress;
          public String orientation;
          public String bluetooth;
          public String createTime;
          public String modifyTime;
          public String name;
          public String code;
          public String modelName;
          public String modelType;
          public String version;
          public String categoryName;
          public String uuid;
          public String openDoorUser;
          public String isOnline;
          public String type;

          public String typeName;
          public String openDoorUserName;

          public String attendanceTakePhoto;
          public String isAttendance;

          public String isAutoIp;

          /**
           * 是否开启送餐模式
           */
          public String isTakeMealModel;


          public String ipAddress;
          public String netmask;
          public String gateway;
          public String dns1;
          public String dns2;

          /**
           * Builds an entry holding only the id; every other field stays null.
           */
          public TerminalInfo(Long id){
                     this.id=id;
              }
          /**
           * Declaring the Long constructor removes Java's implicit no-argument constructor, so
           * this one restores plain construction.
           */
          public TerminalInfo(){
          }
        }
}
