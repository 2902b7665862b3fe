/*
 * Checks under Robolectric that MainActivity shows a grid of six rows with three buttons each.
 * Each button's text and tag must be its zero-padded index. Clicking every button must leave the
 * layout unchanged.
 */
package com.dalmenex.adtracking_obdavex3;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsEighteenButtonsInSixRowsAndClicksChangeNothing() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The activity's own layout is taken to be the last child of the content frame, so this
        // lookup depends on nothing being added after it.
        LinearLayout main = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
        assertEquals(6, main.getChildCount());
        for (int row = 0; row < 6; row++) {
            LinearLayout line = (LinearLayout) main.getChildAt(row);
            assertEquals(3, line.getChildCount());
            for (int col = 0; col < 3; col++) {
                Button button = (Button) line.getChildAt(col);
                // The index runs row by row: row 2, column 1 gives 2 * 3 + 1 = 7, so the expected
                // name is button07.
                String name = String.format("button%02d", row * 3 + col);
                assertEquals(name, button.getText().toString());
                assertEquals(name, button.getTag());
                button.performClick();
            }
        }
        assertEquals(6, main.getChildCount());
        assertEquals(main, content.getChildAt(content.getChildCount() - 1));
    }
}
