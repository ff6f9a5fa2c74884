// Stand-in for the DanmuKu library (com.anbetter.danmuku), which no registry serves: how fast a danmaku
// item crosses the view.
package com.anbetter.danmuku.control.speed;

public interface SpeedController {
    float getSpeed();
}
