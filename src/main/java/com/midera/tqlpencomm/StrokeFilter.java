/*
 * Cleans a live stream of pen dots by buffering up to three recent dots and dropping outliers that
 * jump far from their neighbours. filterPoint is the single entry point: it converts each dot to
 * absolute coordinates, records it in a short history of recent strokes, and tests the buffered
 * dots with detectFlyPoint. Dots that pass leave the buffer oldest first as copies made by
 * drainPoints, so output trails input by up to two dots until a pen-up flushes the rest. The
 * outlier distance limit is rescaled from the average segment length of the stroke history on
 * pen-downs that find three strokes already stored, except when a missing pen-up is synthesised.
 */
package com.midera.tqlpencomm;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds per-stream state across calls, so each pen stream needs its own instance; nothing here is
 * synchronized.
 */
public class StrokeFilter {
    private static final Dot.DotType penDownType = Dot.DotType.PEN_DOWN;
    private static final Dot.DotType penMoveType = Dot.DotType.PEN_MOVE;
    private static final Dot.DotType penUpType = Dot.DotType.PEN_UP;
    /**
     * Counts drainPoints calls, including empty ones; used only to log statistics on every 100th
     * call.
     */
    private int batchCount = 0;
    /**
     * Dots received by filterPoint, incremented in computeAbsolute.
     */
    private int pointCount = 0;
    /**
     * Dots handed out by drainPoints, including dots flushed without outlier tests.
     */
    private int outputCount = 0;
    /**
     * Average gap between neighbouring dots, never below 5.0; it changes only at the rescale in
     * filterPoint.
     */
    private double strokeDistance = 5.0;
    /**
     * Always ten times strokeDistance, 50.0 by default; this initializer relies on strokeDistance
     * being declared and set first.
     */
    private double maxLimitDist = strokeDistance * 10.0;
    /**
     * Dots awaiting a decision, oldest first; between calls it holds at most three.
     */
    private List<Dot> pendingPoints = new ArrayList<>();
    /**
     * Recent strokes, oldest first, capped at three; used for the rescale and for the stroke-count
     * test in detectFlyPoint.
     */
    private List<List<Dot>> strokes = new ArrayList<>();

    /**
     * atan2 yields (-π, π]; adding 2π maps negatives into [0, 2π), e.g. -π/2 becomes 3π/2.
     */
    private static double normalizeAngle(double angle) {
        return angle < 0.0 ? angle + Math.PI * 2.0 : angle;
    }

    private static double angleBetween(Dot left, Dot right) {
        // Direction of the vector pointing from right to left in absolute coordinates.
        return Math.atan2(left.ab_y - right.ab_y, left.ab_x - right.ab_x);
    }

    private static boolean differsBeyond(double left, double right, double threshold) {
        return Math.abs(left - right) > threshold;
    }

    private static double distance(Dot left, Dot right) {
        double deltaX = left.ab_x - right.ab_x;
        double deltaY = left.ab_y - right.ab_y;
        return Math.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Mean distance between consecutive dots, measured within each stroke so no segment spans a
     * pen lift. Example: one stroke (0,0),(3,4),(6,8) gives segments 5 and 5, mean 5. Single-dot
     * or empty strokes add nothing, and with no segments the result is 0.0, which the caller
     * raises to 5.0.
     */
    private static double averageSegmentLength(List<List<Dot>> strokes) {
        double totalLength = 0.0;
        int segmentCount = 0;
        for (int s = 0; s < strokes.size(); s++) {
            List<Dot> stroke = strokes.get(s);
            for (int p = 1; p < stroke.size(); p++) {
                totalLength += distance(stroke.get(p - 1), stroke.get(p));
                segmentCount++;
            }
        }
        return segmentCount > 0 ? totalLength / (double) segmentCount : 0.0;
    }

    // Returns the index (0..2) of the outlier among three consecutive points, or -1 if none.
    private int detectFlyPoint(Dot leftEndpoint, Dot middlePoint, Dot rightEndpoint) {
        double dist01 = distance(leftEndpoint, middlePoint);
        double dist02 = distance(leftEndpoint, rightEndpoint);
        double dist12 = distance(middlePoint, rightEndpoint);
        double angle01 = normalizeAngle(angleBetween(leftEndpoint, middlePoint));
        double angle02 = normalizeAngle(angleBetween(leftEndpoint, rightEndpoint));
        double angle12 = normalizeAngle(angleBetween(middlePoint, rightEndpoint));
        Log.i("Te", "detect_fly_point [value] dist_01:" + dist01 + ", dist_02:" + dist02 + ", dist_12:" + dist12);
        Log.i("Te", "detect_fly_point [value] angle_01:" + angle01 + ", angle_02:" + angle02 + ", angle_12:" + angle12);
        // With default limits maxLimitDist is 50, nearDist 25, longlong_dist 200 and
        // very_longlong_dist 400.
        double maxLimitDist = this.maxLimitDist;
        double nearDist = maxLimitDist / 2.0;
        double longlong_dist = maxLimitDist * 4.0;
        double very_longlong_dist = longlong_dist * 2.0;
        Log.i("TEST", "detect_fly_point [value] max_limit_dist:" + this.maxLimitDist + ", near_dist:" + nearDist + ", longlong_dist:" + longlong_dist + ", very_longlong_dist:" + very_longlong_dist);
        // The left dot is an outlier when it is a pen-down, the 0-1 direction differs from the 1-2
        // direction by more than about 0.70 radians, and it lies far from both others while they
        // are close. Example with defaults: dist01 60, dist12 10, dist02 65 and a sharp turn
        // return 0.
        if (leftEndpoint.type == penDownType && (differsBeyond(angle01, angle12, 0.6981317007977318) && (dist01 > this.maxLimitDist && dist12 < nearDist && dist02 > this.maxLimitDist || dist01 > longlong_dist && dist12 < this.maxLimitDist && dist02 > longlong_dist))) {
            Log.i("TEST3", "1111111111");
            Log.i("TEST2", "detect_fly_point [0], (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
            return 0;
        }
        // Matches here are only logged; control falls through to the checks below, which decide
        // the result.
        if (leftEndpoint.type == penDownType && dist01 < 4.0d && dist12 > 4.0d && dist02 > 10.0d || leftEndpoint.type == penDownType && dist12 > this.maxLimitDist && dist02 > this.maxLimitDist) {
            Log.i("TEST3", "22222222222");
            Log.i("TEST2", "detect_fly_point [0]111111, (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist01 + "),(" + dist12 + "),(" + dist02 + ")" + rightEndpoint.Counter);
        }
        // Because && binds tighter than ||, the pen-move and angle tests guard only the first
        // alternative; the other two return 1 on distances alone. Example with defaults: dist01
        // 250, dist12 240, dist02 30 returns 1 whatever the types, a middle spike between two
        // close neighbours.
        if (middlePoint.type == penMoveType && differsBeyond(angle01, angle12, 0.6981317007977318) && dist01 > this.maxLimitDist && dist12 > this.maxLimitDist && dist02 < nearDist || dist01 > longlong_dist && dist12 > longlong_dist && dist02 < this.maxLimitDist || dist01 > very_longlong_dist && dist02 > very_longlong_dist && dist12 < nearDist) {
            Log.i("TEST3", "3333333333");
            Log.i("TEST2", "detect_fly_point [1], (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
            return 1;
        }
        // Logged only, like the pen-down check above.
        if (rightEndpoint.type == penMoveType && dist02 > this.maxLimitDist && this.strokes.size() >= 3) {
            Log.i("TEST3", "5555555555");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
        }
        // A pen-down followed two dots later by a pen-move more than maxLimitDist away marks the
        // right dot, index 2.
        if (leftEndpoint.type == penDownType && rightEndpoint.type == penMoveType && dist02 > this.maxLimitDist) {
            Log.i("TEST3", "6666666666");
            Log.i("TEST2", " new ==========detect_fly_point [2]111111, (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
            return 2;
        }
        // Logged only; the result is still decided below.
        if (rightEndpoint.type == penUpType && dist01 < 4.0d && dist12 > 4.0d && dist02 > 10.0d) {
            Log.i("TEST3", "77777777777");
            Log.i("TEST2", "detect_fly_point [2]111111, (" + leftEndpoint.ab_x + "," + leftEndpoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightEndpoint.ab_x + "," + rightEndpoint.ab_y + ")");
            Log.i("TEST2", "detect_fly_point [2]111122, (" + dist01 + "),(" + dist12 + "),(" + dist02 + ")" + rightEndpoint.Counter);
        }
        // Same shape as the first test but for a left pen-move; reached only when no earlier test
        // returned.
        if (leftEndpoint.type == penMoveType && differsBeyond(angle01, angle12, 0.6981317007977318) && dist01 > this.maxLimitDist && dist12 < nearDist && dist02 > this.maxLimitDist) {
            Log.i("TEST3", "88888888888");
            Log.i("TEST2", "find three points all over is pen_move------(dist_01 = " + dist01 + ") > 50, (dist_12 = " + dist12 + ") >25, (dist_02 = " + dist02 + ") > 50");
            return 0;
        }
        return -1;
    }

    /**
     * Builds a new Dot from the listed fields, so later edits to buffered dots, such as type
     * changes, do not alter dots already returned.
     */
    private static Dot copyDot(Dot source) {
        return new Dot(source.Counter, source.SectionID, source.OwnerID, source.BookID, source.PageID, source.timelong, source.x, source.y, source.fx, source.fy, source.force, source.angle, source.type);
    }

    // Copies the given points and updates the output statistics.
    private List<Dot> drainPoints(List<Dot> source) {
        List<Dot> cloned = new ArrayList<>();
        Iterator<Dot> iterator = source.iterator();
        while (iterator.hasNext()) {
            cloned.add(copyDot(iterator.next()));
        }
        // Adds the source size even for empty lists, so every call advances batchCount.
        this.outputCount += source.size();
        this.batchCount++;
        if (this.batchCount % 100 == 0) {
            Log.i("ocr", "detect_fly_point, in_points:" + this.pointCount + ", out_points:" + this.outputCount);
        }
        return cloned;
    }

    /**
     * Mutates the caller's dot in place: ab_x and ab_y come from Dot.toAbsolute of x with fx and y
     * with fy, and every distance and angle in this class reads them.
     */
    private Dot computeAbsolute(Dot source) {
        this.pointCount++;
        source.ab_x = Dot.toAbsolute(source.x, source.fx);
        source.ab_y = Dot.toAbsolute(source.y, source.fy);
        return source;
    }

    /**
     * Takes one dot and returns the dots now released, possibly empty; dots must arrive in stream
     * order since the buffer and stroke history carry over between calls.
     */
    public List<Dot> filterPoint(Dot source) {
        computeAbsolute(source);
        Log.i("ocr", "correct_point,max_limit_dist:" + this.maxLimitDist + ", ab_x:" + source.ab_x + ", ab_y:" + source.ab_y);
        List result = new ArrayList();
        // A pen-down while the buffer still holds an open stroke means that stroke's pen-up never
        // arrived.
        if (source.type == penDownType) {
            if (this.pendingPoints.size() > 0) {
                Dot lastPendingPoint = this.pendingPoints.get(this.pendingPoints.size() - 1);
                if (lastPendingPoint.type != Dot.DotType.PEN_UP) {
                    Log.i("TEST", "add pen_up-------------");
                    // The synthetic pen-up copies the last buffered dot's position and force,
                    // closing both the buffer and the last stroke.
                    Dot addedPenUp = copyDot(lastPendingPoint);
                    addedPenUp.type = Dot.DotType.PEN_UP;
                    Log.i("TEST", "增加一个PenUP，并且flush111---Counter = " + addedPenUp.Counter + "----force = " + addedPenUp.force);
                    this.pendingPoints.add(addedPenUp);
                    List<Dot> lastStroke = this.strokes.get(this.strokes.size() - 1);
                    lastStroke.add(addedPenUp);
                    // The whole old buffer is released without outlier tests, and the new pen-down
                    // starts a fresh buffer and stroke; thresholds are not rescaled on this path.
                    List<Dot> flushed = drainPoints(this.pendingPoints);
                    this.pendingPoints.clear();
                    if (this.strokes.size() >= 3) {
                        this.strokes.remove(0);
                    }
                    List<Dot> stroke = new ArrayList();
                    stroke.add(source);
                    this.strokes.add(stroke);
                    Log.i("TEST", "增加一个PenUP，并且flush222------Counter = " + source.Counter + "---force = " + source.force);
                    this.pendingPoints.add(source);
                    return flushed;
                }
            }
            if (this.strokes.size() >= 3) {
                Log.i("TEST", "密集点阵-------------");
                // Rescale from the three stored strokes before dropping the oldest. Example: mean
                // gap 8.0 gives strokeDistance 8.0 and maxLimitDist 80.0; a mean of 3.0 is raised
                // to 5.0, giving 50.0.
                this.strokeDistance = Math.max(5.0, averageSegmentLength(this.strokes));
                this.maxLimitDist = this.strokeDistance * 10.0;
                this.strokes.remove(0);
            }
            List<Dot> newStroke = new ArrayList();
            newStroke.add(source);
            this.strokes.add(newStroke);
        } else if (!this.strokes.isEmpty()) {
            Log.i("TEST", "cache_strokes.!!!isEmpty()-------------");
            List<Dot> lastStroke = this.strokes.get(this.strokes.size() - 1);
            lastStroke.add(source);
        } else {
            Log.i("TEST", "cache_strokes.isEmpty()-------------");
            List<Dot> newStroke = new ArrayList();
            newStroke.add(source);
            this.strokes.add(newStroke);
        }
        Log.i("TEST", "normal add point---Counter = " + source.Counter + "----force = " + source.force);
        this.pendingPoints.add(source);
        // A pen-up arriving with nothing else buffered has no dots to close, so it is discarded
        // and taken back out of the stroke history, and an empty list is returned.
        if (this.pendingPoints.size() == 1 && this.pendingPoints.get(0).type == penUpType) {
            Dot onlyPoint = this.pendingPoints.get(0);
            Log.i("TEST", "detect_fly_point [rm 1], (head_point.Conuter = " + onlyPoint.Counter + "----" + onlyPoint.ab_x + "," + onlyPoint.ab_y + ")");
            this.pendingPoints.clear();
            if (!this.strokes.isEmpty()) {
                List<Dot> lastStroke = this.strokes.get(this.strokes.size() - 1);
                lastStroke.remove(lastStroke.size() - 1);
            }
            return drainPoints(result);
        }
        if (this.pendingPoints.size() == 2) {
            Dot leftPoint = this.pendingPoints.get(0);
            Dot rightPoint = this.pendingPoints.get(1);
            // A stroke of just a pen-down and a pen-up farther apart than maxLimitDist is treated
            // as noise: both dots and their stroke are dropped.
            if (leftPoint.type == penDownType && rightPoint.type == penUpType && distance(leftPoint, rightPoint) > this.maxLimitDist) {
                this.pendingPoints.clear();
                this.strokes.remove(this.strokes.size() - 1);
                Log.i("TEST", "detect_fly_point [rm 2], (head_point.Conuter = " + leftPoint.Counter + "----" + leftPoint.ab_x + "," + leftPoint.ab_y + "),(" + rightPoint.ab_x + "," + rightPoint.ab_y + ")");
                return drainPoints(result);
            }
        }
        if (this.pendingPoints.size() == 3) {
            Dot leftPoint = this.pendingPoints.get(0);
            Dot middlePoint = this.pendingPoints.get(1);
            Dot rightPoint = this.pendingPoints.get(2);
            int flyIndex = detectFlyPoint(leftPoint, middlePoint, rightPoint);
            // A complete down-move-up stroke containing any outlier is dropped entirely, together
            // with its stroke entry.
            if (flyIndex != -1 && leftPoint.type == penDownType && middlePoint.type == penMoveType && rightPoint.type == penUpType) {
                this.pendingPoints.clear();
                this.strokes.remove(this.strokes.size() - 1);
                Log.i("TEST", "detect_fly_point [rm 3], (head_point.Conuter = " + leftPoint.Counter + "----" + leftPoint.ab_x + "," + leftPoint.ab_y + "),(" + middlePoint.ab_x + "," + middlePoint.ab_y + "),(" + rightPoint.ab_x + "," + rightPoint.ab_y + ")");
                return drainPoints(result);
            }
            if (flyIndex != -1) {
                // Removing the pen-down promotes the next dot to pen-down; removing a pen-up,
                // possible only at index 2 given the flyIndex > 1 test, demotes the dot before it
                // to pen-up with force 0, so the stroke keeps its end markers.
                if (this.pendingPoints.get(flyIndex).type == penDownType && flyIndex < 3) {
                    Log.i("TEST", "如果删除的是Down点，则置下一个点作为Down点---" + this.pendingPoints.get(flyIndex + 1));
                    this.pendingPoints.get(flyIndex + 1).type = penDownType;
                } else if (this.pendingPoints.get(flyIndex).type == penUpType && flyIndex > 1) {
                    Log.i("TEST", "如果删除的是Up点，则置上一个点作为Up点---" + this.pendingPoints.get(flyIndex - 1));
                    this.pendingPoints.get(flyIndex - 1).type = penUpType;
                    this.pendingPoints.get(flyIndex - 1).force = 0;
                }
                List<Dot> lastStroke = this.strokes.get(this.strokes.size() - 1);
                // Treats the buffer as the last three dots of the stroke, so index flyIndex maps
                // to size - (3 - flyIndex); with size 7 and flyIndex 1 this removes index 5.
                lastStroke.remove(lastStroke.size() - (3 - flyIndex));
                this.pendingPoints.remove(flyIndex);
            }
            // With no outlier and no pen-up, the oldest dot is released and two stay buffered,
            // which is what makes output trail input by two dots.
            if (flyIndex == -1 && source.type != penUpType) {
                result.add(this.pendingPoints.get(0));
                Log.i("TEST", "无异常点且非强制刷新，则缓存最前点作为输出---" + result + "---result.size = " + result.size());
                this.pendingPoints.remove(0);
                return drainPoints(result);
            }
        }
        // A pen-up flushes whatever is left, including a window that just lost an outlier, and
        // empties the buffer.
        if (source.type == penUpType) {
            List flushed = drainPoints(this.pendingPoints);
            Log.i("TEST", "强制刷新缓存---" + flushed + "---result.size = " + flushed.size());
            this.pendingPoints.clear();
            return flushed;
        }
        // Otherwise nothing is released yet; the empty list still counts as a batch.
        return drainPoints(result);
    }
}
