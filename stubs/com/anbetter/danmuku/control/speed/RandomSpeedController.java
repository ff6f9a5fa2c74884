// Stand-in for the DanmuKu library (com.anbetter.danmuku), which no registry serves: a speed picked at random
// for each item, between a slow and a fast pace.
package com.anbetter.danmuku.control.speed;

import java.util.Random;

public class RandomSpeedController implements SpeedController {
    private static final float MIN_SPEED = 3.5f;
    private static final float MAX_SPEED = 8.5f;
    private final Random random = new Random();

    @Override
    public float getSpeed() {
        return MIN_SPEED + random.nextFloat() * (MAX_SPEED - MIN_SPEED);
    }
}
