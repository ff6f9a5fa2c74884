// Stand-in for Tencent TRTC (com.tencent.trtc.TRTCStatistics): network figures of a room (loss in percent).
package com.tencent.trtc;

public class TRTCStatistics {
    public int upLoss;
    public int downLoss;
}
