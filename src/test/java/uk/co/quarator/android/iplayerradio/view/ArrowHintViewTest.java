/*
 * Points a Canvas subclass at renderArrow that records the last translate and the last rotate
 * instead of drawing. It then checks that the arrow head is placed on the end point (1, 26) and
 * turned 0 degrees, along the second segment, even though that segment is only one unit long.
 */
package uk.co.quarator.android.iplayerradio.view;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ArrowHintViewTest {

    @Test
    public void aSecondSegmentShorterThanTheCornerStillEndsTheArrowAtTheEndPoint() {
        ArrowHintView view = new ArrowHintView(RuntimeEnvironment.getApplication());
        view.setHintPoints(new PointF(0, 0), new PointF(1, 26), ArrowHintView.Orientation.ORIENTATION_HORIZONTAL);
        final float[] head = new float[3];
        // Only the last translate and rotate are kept, so the recorded values are those of the
        // final placement, the head.
        view.renderArrow(new Canvas() {
            @Override
            public void translate(float dx, float dy) {
                head[0] = dx;
                head[1] = dy;
            }

            @Override
            public void rotate(float degrees) {
                head[2] = degrees;
            }
        }, 1f);
        // the head sits on the end point and points along the second segment (+x)
        assertEquals(1f, head[0], 0.01f);
        assertEquals(26f, head[1], 0.01f);
        assertEquals(0f, head[2], 0.01f);
    }
}
