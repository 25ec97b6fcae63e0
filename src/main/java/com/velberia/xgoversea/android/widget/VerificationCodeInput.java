/*
 * A row of single-character EditText boxes for entering a code. The constructor reads sizes,
 * margins and backgrounds from attributes, then builds boxCount boxes. Typing advances a shared
 * currentIndex to the next box, and delete on an empty box moves it back and clears that box. Once
 * every box holds a character, the joined text goes to the OnCompleteListener. onMeasure and
 * onLayout place the boxes side by side with custom spacing in place of LinearLayout's own
 * arrangement.
 */
package com.velberia.xgoversea.android.widget;

import app.sdk.util.ResourceUtils;
import com.velberia.oversea.android.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the key, text and focus listener on every box, so one instance handles the
 * events of all boxes.
 */
public class VerificationCodeInput extends LinearLayout implements TextWatcher, View.OnKeyListener,
        View.OnFocusChangeListener {
    /**
     * Read from this instance's attributes, 10 without them. It also bounds the loops in this class.
     */
    public int boxCount = 10;

    /**
     * Static, so every instance shares it. Each box copies it when built, so a later change only
     * affects boxes created afterwards.
     */
    public static int inputType = InputType.TYPE_CLASS_TEXT;
    /**
     * Box width and height in pixels, used when the size attributes are absent.
     */
    private int childWidth = 110;
    private int childHeight = 160;
    /**
     * Position of the active box in typing order. onTextChanged raises it and onKey lowers it, and
     * with at least one box it stays between 0 and boxCount minus 1.
     */
    private int currentIndex = 0;
    /**
     * These defaults are overwritten in the constructor, which falls back to 0, not to them.
     */
    private int childHorizontalPadding = 14;
    private int childVerticalPadding = 14;

    /**
     * Either may stay null, and then boxes keep EditText's own background for that state.
     */
    private Drawable focusBackground = null;
    private Drawable normalBackground = null;
    private OnCompleteListener onCompleteListener;

    /**
     * Boxes in creation order; each index equals the box's child position and its view id.
     */
    private List<EditText> editTexts = new ArrayList<>();

    public interface OnCompleteListener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Attribute ids are looked up by name at runtime, and the indexes read below refer to
        // positions in this array.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                ResourceUtils.getAttrId(context, "box"),
                ResourceUtils.getAttrId(context, "child_h_padding"),
                ResourceUtils.getAttrId(context, "child_v_padding"),
                ResourceUtils.getAttrId(context, "child_width"),
                ResourceUtils.getAttrId(context, "child_height"),
                ResourceUtils.getAttrId(context, "padding"),
                ResourceUtils.getAttrId(context, "box_bg_focus"),
                ResourceUtils.getAttrId(context, "box_bg_normal"),
                ResourceUtils.getAttrId(context, "inputType")}, 0, 0);

        // boxCount keeps 10 if the attribute is missing, while both paddings fall back to 0.
        boxCount = a.getInt(R.styleable.vericationCodeInput_box, boxCount);
        childHorizontalPadding = (int) a.getDimension(R.styleable.vericationCodeInput_child_h_padding, 0);
        childVerticalPadding = (int) a.getDimension(R.styleable.vericationCodeInput_child_v_padding, 0);
        focusBackground = a.getDrawable(R.styleable.vericationCodeInput_box_bg_focus);
        normalBackground = a.getDrawable(R.styleable.vericationCodeInput_box_bg_normal);
        childWidth = (int) a.getDimension(R.styleable.vericationCodeInput_child_width, childWidth);
        childHeight = (int) a.getDimension(R.styleable.vericationCodeInput_child_height, childHeight);
        // Recycling hands the array back for reuse, so it must come after the last read.
        a.recycle();
        // Boxes are built only after the attributes are read, because their size, margins and
        // backgrounds come from them.
        addBoxes();

    }

    /**
     * Applies the focus or normal drawable. A box marked as focused also requests focus, but only
     * when a focus drawable exists.
     */
    private void updateBoxBackground(EditText editText, boolean isFocus) {
        if (normalBackground != null && !isFocus) {
            editText.setBackground(normalBackground);
        }
        if (focusBackground != null && isFocus) {
            editText.requestFocus();
            Log.e("VerificationCodeInput", "setBg: focus");
            editText.setBackground(focusBackground);
        }

    }

    /**
     * Scans children left to right and focuses the first one with no text; if all are full, focus
     * stays where it is.
     */
    private void focusFirstEmptyBox() {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            EditText editText = (EditText) this.getChildAt(i);
            if (editText.getText().length() < 1) {
                editText.requestFocus();
                break;
            }
        }
    }

    /**
     * Each box gets margins from the padding values, a one-character filter, this instance as its
     * listener, and an id equal to its index.
     */
    private void addBoxes() {
        for (int i = 0; i < boxCount; i++) {
            EditText editText = new EditText(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.childWidth, this.childHeight);
            layoutParams.topMargin = this.childVerticalPadding;
            layoutParams.bottomMargin = this.childVerticalPadding;
            layoutParams.rightMargin = this.childHorizontalPadding;
            layoutParams.leftMargin = this.childHorizontalPadding;
            layoutParams.gravity = Gravity.CENTER;

            editText.setOnKeyListener(this);

            // Box 0 starts with the focus look and the rest with the normal look, matching
            // currentIndex starting at 0.
            if (i == 0) {
                updateBoxBackground(editText,true);
            } else {
                updateBoxBackground(editText,false);
            }
            editText.setTextColor(Color.BLACK);
            editText.setLayoutParams(layoutParams);
            editText.setGravity(Gravity.CENTER);
            editText.setInputType(inputType);
            // The length filter caps each box at one character, so pasted or fast input cannot put
            // more into one box.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
            editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            editText.setId(i);
            editText.setEms(1);
            editText.addTextChangedListener(this);
            this.addView(editText, i);
            editTexts.add(editText);
            if(i == 0)
            {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
            editText.setOnFocusChangeListener(this);
        }



    }

    /**
     * Runs after onTextChanged for any box. On non-empty text it focuses the first empty box,
     * which can differ from currentIndex if boxes were filled out of order, then checks whether
     * all boxes are full. Clearing a box skips both steps.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() != 0) {
            focusFirstEmptyBox();
            this.notifyCodeComplete();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Delete on an empty box steps back one box: it focuses and highlights the previous box, gives
     * the box just left the normal look, and clears the previous box. Only ACTION_DOWN counts, so
     * one press steps back once. Example: with currentIndex 3 and box 3 empty, delete moves to
     * index 2 and empties box 2.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        EditText editText = (EditText) v;
        if (keyCode == KeyEvent.KEYCODE_DEL && editText.getText().length() == 0 && event.getAction() == KeyEvent.ACTION_DOWN && currentIndex != 0) {
            --currentIndex;
            editTexts.get(currentIndex).requestFocus();

            updateBoxBackground(editTexts.get(currentIndex),true);
            updateBoxBackground(editTexts.get(currentIndex+1),false);
            // Clearing fires the text watcher with count 0, which neither advances currentIndex
            // nor reports completion.
            editTexts.get(currentIndex).setText("");
        }
        // Returning false lets the box still handle the key itself.
        return false;
    }

    /**
     * Places boxes in a row from the left edge, childHorizontalPadding apart, each at
     * childVerticalPadding from the top, and makes each one visible. Example: with boxes 110 wide
     * and padding 14, box 2 starts at left (14 + 110) * 2 = 248.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            childView.setVisibility(View.VISIBLE);
            int childViewWidth = childView.getMeasuredWidth();
            int childViewHeight = childView.getMeasuredHeight();

            int childViewLeft = (this.childHorizontalPadding + childViewWidth) * i;
            int childViewRight = childViewLeft + childViewWidth;
            int childViewTop = this.childVerticalPadding;
            int childViewBottom = childViewTop + childViewHeight;

            childView.layout(childViewLeft, childViewTop, childViewRight, childViewBottom);
        }

    }

    /**
     * Measures every box, then sizes the view from box 0. Height is the box height plus top and
     * bottom padding. Width is boxCount boxes each followed by padding, plus one more padding.
     * Example: 6 boxes 110 wide with padding 14 give (110 + 14) * 6 + 14 = 758, which resolveSize
     * then fits to the parent's spec. With no children, the size from super is kept.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = this.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = this.getChildAt(i);
            this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        if (childCount > 0) {
            View child = this.getChildAt(0);
            int childMeasuredHeight = child.getMeasuredHeight();
            int childMeasuredWidth = child.getMeasuredWidth();
            int measuredHeight = childMeasuredHeight + this.childVerticalPadding * 2;
            int measuredWidth = (childMeasuredWidth + this.childHorizontalPadding) * boxCount + this.childHorizontalPadding;
            int w = resolveSize(measuredWidth, widthMeasureSpec);
            int h = resolveSize(measuredHeight, heightMeasureSpec);
            setMeasuredDimension(w, h);
        }


    }

    /**
     * Joins the box texts in order and stops at the first empty box. The listener runs only when
     * all boxCount boxes have text, and it runs again after each later edit that leaves them all
     * full.
     */
    private void notifyCodeComplete() {

        StringBuilder sb = new StringBuilder();
        boolean result = true;
        for (int i = 0; i < boxCount; i++) {
            EditText childView = (EditText) this.getChildAt(i);
            String childText = childView.getText().toString();
            if (childText.length() == 0) {
                result = false;
                break;
            }
            sb.append(childText);
        }
        if (result && this.onCompleteListener != null) {
            this.onCompleteListener.onComplete(sb.toString());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * An insertion at position 0, the only position in a one-character box, advances currentIndex
     * and moves the focus look forward, unless the last box is already current. Deletions report
     * count 0 and are ignored here.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (start == 0 && count >= 1) {
            if (currentIndex != editTexts.size() - 1) {
                editTexts.get(++currentIndex).requestFocus();
                updateBoxBackground(editTexts.get(currentIndex),true);
                updateBoxBackground(editTexts.get(currentIndex-1),false);
            }
        }
    }

    /**
     * Enables or disables each box without calling super, so the container's own enabled state is
     * left unchanged.
     */
    public void setEnabled(boolean enabled) {
        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            this.getChildAt(i).setEnabled(enabled);
        }
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * Lets layout attributes on children declared in XML be read as LinearLayout params.
     */
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LinearLayout.LayoutParams(this.getContext(), attrs);
    }


}
