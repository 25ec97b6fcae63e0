/*
 * Builds VerificationCodeInput views from Robolectric attribute sets, with the game activity as
 * context. It checks what the attributes produce: the number of boxes, each box's size and
 * margins, and the focus and normal backgrounds. The first test then types into whichever box
 * holds focus. That relies on the widget moving focus and the focus background forward after each
 * digit, and the test records what the completion listener receives. The second test makes two
 * inputs with different box counts and fills the shorter one box by box.
 */
package com.velberia.xgoversea.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.velberia.oversea.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testsupport.SdkTestSupport;

/**
 * The widget placed in a layout with its attributes, and typed into as a user does. It resolves
 * its attributes through the SDK's resources, so the SDK is initialised first, as for its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeInputTest extends SdkTestSupport {

    @Test
    public void attributesMakeTheBoxesAndTypingCompletesTheCode() {
        initSdk();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.box, "4")
                .addAttribute(R.attr.child_width, "40px")
                .addAttribute(R.attr.child_height, "60px")
                .addAttribute(R.attr.child_h_padding, "3px")
                .addAttribute(R.attr.child_v_padding, "5px")
                .addAttribute(R.attr.box_bg_focus, "@drawable/oversea_red_point")
                .addAttribute(R.attr.box_bg_normal, "@drawable/agreement")
                .build();
        VerificationCodeInput input = new VerificationCodeInput(game, attrs);
        game.setContentView(input);
        List<String> codes = new ArrayList<>();
        input.setOnCompleteListener(codes::add);

        assertEquals(4, input.getChildCount());
        // Child 1 carries the sizes as given: width 40 and height 60 from child_width and
        // child_height, left margin 3 from child_h_padding and top margin 5 from child_v_padding.
        // The values are in px, so no density scaling enters.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) input.getChildAt(1).getLayoutParams();
        assertEquals("40x60 3/5", lp.width + "x" + lp.height + " " + lp.leftMargin + "/" + lp.topMargin);
        // Box 0 holds focus at start and so shows box_bg_focus, while the last box shows
        // box_bg_normal.
        Drawable focus = input.getChildAt(0).getBackground();
        assertEquals(R.drawable.oversea_red_point, shadowOf(focus).getCreatedFromResId());
        assertEquals(R.drawable.agreement, shadowOf(input.getChildAt(3).getBackground()).getCreatedFromResId());

        // Each digit goes to the box focused at that moment, so three digits reach box 3 only if
        // focus advances one box per digit.
        for (String c : new String[]{"7", "3", "9"}) {
            ((EditText) input.findFocus()).append(c);
        }
        assertSame(input.getChildAt(3), input.findFocus());
        // The very Drawable instance box 0 had is now box 3's background, so the focus background
        // moves with focus.
        assertSame(focus, input.getChildAt(3).getBackground());
        // Three of four boxes are filled, so the listener has not fired yet.
        assertEquals(0, codes.size());
        ((EditText) input.findFocus()).append("1");
        // The fourth digit fires it once, with the digits joined in box order.
        assertEquals(List.of("7391"), codes);
    }

    /** Each input keeps its own box count: a short one completes after a longer one was made. */
    @Test
    public void inputsWithDifferentBoxCountsCompleteOnTheirOwnCount() {
        initSdk();
        VerificationCodeInput shorter = new VerificationCodeInput(game,
                Robolectric.buildAttributeSet().addAttribute(R.attr.box, "2").build());
        VerificationCodeInput longer = new VerificationCodeInput(game,
                Robolectric.buildAttributeSet().addAttribute(R.attr.box, "6").build());
        List<String> codes = new ArrayList<>();
        shorter.setOnCompleteListener(codes::add);
        ((EditText) shorter.getChildAt(0)).append("4");
        ((EditText) shorter.getChildAt(1)).append("2");
        assertEquals(List.of("42"), codes);
        // The longer input still built all six boxes, so neither count replaced the other.
        assertEquals(6, longer.getChildCount());
    }
}
