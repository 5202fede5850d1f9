/*
 * Divides its height into equal rows, one per entry of the letter array, and maps a touch's y to a
 * row. The chosen index ties drawing to touch: dispatchTouchEvent sets it and redraws, and onDraw
 * paints that row blue. The listener gets a letter only when the touched row changes. Lifting or
 * cancelling clears the choice and hides the dialog text.
 */
package com.norrebex.cloudvideo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The vertical letter index beside a contact list: touching a letter reports it and shows it large
 * in the dialog TextView.
 */
public class NewSideBar extends View {

    public interface onLetterTouchedChangeListener {
        void onTouchedLetterChange(String letter);
    }

    /**
     * Empty until setA_Z is called; with no letters nothing is drawn and touches are swallowed.
     */
    private String[] letters = new String[0];
    /**
     * -1 means no letter is touched.
     */
    private int chosen = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView textViewDialog;
    private onLetterTouchedChangeListener listener;

    public NewSideBar(Context context) {
        this(context, null);
    }

    public NewSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextViewDialog(TextView textViewDialog) {
        this.textViewDialog = textViewDialog;
    }

    public void setOnLetterTouchedChangeListener(onLetterTouchedChangeListener listener) {
        this.listener = listener;
    }

    public void setA_Z(String[] letters) {
        this.letters = letters;
        // A new array resets the choice, because the old index may point past its end or at a
        // different letter.
        chosen = -1;
        invalidate();
    }

    public String[] getA_Z() {
        return letters;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.length == 0) return;
        // Row height: 26 letters on a 520 px bar give 20 px rows.
        float cell = (float) getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == chosen ? Color.parseColor("#2F7FD8") : Color.DKGRAY);
            // The baseline sits at the row's middle plus a third of the text size, which lowers
            // the glyphs so they look vertically centred.
            canvas.drawText(letters[i], getWidth() / 2f, cell * i + cell / 2f + paint.getTextSize() / 3f, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true from dispatchTouchEvent keeps the whole gesture here and bypasses
        // onTouchEvent.
        if (letters.length == 0) return true;
        // With y 250 on a 520 px bar of 26 letters, 250/520*26 = 12.5, which truncates to row 12.
        // Dragging past the bottom gives 26 or more, which the range check below skips.
        int index = (int) (event.getY() / getHeight() * letters.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            if (textViewDialog != null) textViewDialog.setVisibility(View.INVISIBLE);
        } else if (index >= 0 && index < letters.length && index != chosen) {
            chosen = index;
            if (listener != null) listener.onTouchedLetterChange(letters[index]);
            if (textViewDialog != null) {
                textViewDialog.setText(letters[index]);
                textViewDialog.setVisibility(View.VISIBLE);
            }
        }
        invalidate();
        return true;
    }
}
