/*
 * Draws a teacher's weekly availability as an 8-by-4 table: a header row of weekdays from Monday
 * to Sunday, a left column for morning, afternoon and evening, and a red check in each slot whose
 * number is in the set passed to setTimeSheetSet. All sizes are recomputed from the canvas on
 * every draw, and setting the set does not itself request a redraw.
 */
package com.dalnevex.teacher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rentalor.util.CollectionUtil;

import java.util.Set;

public class TeacherSheetView extends View {

    /**
     * Slot numbers stored as strings, counted row by row: morning Monday to Sunday is "1" to "7",
     * afternoon is "8" to "14", and evening is "15" to "21".
     */
    private Set<String> mTimeSheetSet;

    public TeacherSheetView(Context context) {
        super(context);
    }

    public TeacherSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置老师的时间
     *
     * @param timeSheetSet
     */
    public void setTimeSheetSet(Set<String> timeSheetSet) {
        mTimeSheetSet = timeSheetSet;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画边框
        Paint paint = new Paint();
        paint.setColor(0xffff9900);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawRect(1, 1, canvas.getWidth() - 1, canvas.getHeight() - 1, paint);

        // 画表头的背景色
        int nGridHeight = canvas.getHeight() / 4;
        int nGridWidth = canvas.getWidth() / 8;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffe3b9);
        // The fills are inset so that the border and grid lines drawn afterwards stay visible; the
        // corner cell is darker, and the rest of the header row and column is lighter.
        canvas.drawRect(2, 2, nGridWidth - 1, nGridHeight - 1, paint);
        paint.setColor(0xfffff0d9);
        canvas.drawRect(nGridWidth + 1, 2, canvas.getWidth() - 2, nGridHeight - 1, paint);
        canvas.drawRect(2, nGridHeight + 1, nGridWidth - 1, canvas.getHeight() - 2, paint);

        // 画分割线
        paint.setColor(0xffff9900);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawLine(2, 2, nGridWidth, nGridHeight, paint);
        for (int i = 1; i < 4; i++) {
            canvas.drawLine(0, i * nGridHeight, canvas.getWidth(), i * nGridHeight, paint);
        }
        for (int i = 1; i < 8; i++) {
            canvas.drawLine(i * nGridWidth, 0, i * nGridWidth, canvas.getHeight(), paint);
        }

        // 画每一天的显示
        TextPaint tp = new TextPaint();
        tp.setColor(Color.DKGRAY);
        tp.setAntiAlias(true);
        // Integer division sets the label size from the width; for example, a width of 780 gives
        // 780 / 26 = 30 px.
        tp.setTextSize(canvas.getWidth() / 26);
        Paint.FontMetrics fm = tp.getFontMetrics();
        float fHeight = (float) Math.ceil(fm.descent - fm.ascent);
        float fAscent = Math.abs(fm.ascent);
        float textWidth;
        String text;
        float top;
        for (int i = 1; i < 8; i++) {
            top = i * nGridWidth;
            text = getWeekDay(i);
            textWidth = tp.measureText(text);
            // Here top holds the column's left edge; the label is centered across the column, and
            // its baseline sits at half the spare height plus the ascent, which centers the text's
            // full height in the cell.
            canvas.drawText(text, top + (nGridWidth - textWidth) / 2, (nGridHeight - fHeight) / 2 + fAscent, tp);
        }

        // 画时间段
        tp.setTextSize(canvas.getWidth() / 31);
        fm = tp.getFontMetrics();
        fHeight = (float) Math.ceil(fm.descent - fm.ascent);
        fAscent = Math.abs(fm.ascent);
        for (int i = 1; i < 4; i++) {
            top = i * nGridHeight;
            text = getTimeOfDay(i);
            textWidth = tp.measureText(text);
            canvas.drawText(text, (nGridWidth - textWidth) / 2, top + ((nGridHeight - fHeight) / 2 + fAscent), tp);
        }

        // 画老师的时间段
        if (!CollectionUtil.isEmpty(mTimeSheetSet)) {
            tp.setColor(Color.RED);
            tp.setTextSize(canvas.getWidth() / 26);
            text = "√";
            textWidth = tp.measureText(text);
            fm = tp.getFontMetrics();
            fHeight = (float) Math.ceil(fm.descent - fm.ascent);
            fAscent = Math.abs(fm.ascent);
            int nGridIndex = 1;
            for (int i = 1; i < 4; i++) {
                top = i * nGridHeight;
                for (int j = 1; j < 8; j++, nGridIndex++) {
                    // For example, Wednesday afternoon is row 2, column 3, so the index there is 7
                    // + 3 = 10, and "10" in the set draws a check in that cell.
                    if (mTimeSheetSet.contains(String.valueOf(nGridIndex))) {
                        canvas.drawText(text, j * nGridWidth + (nGridWidth - textWidth) / 2, top + ((nGridHeight - fHeight) / 2 + fAscent), tp);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string for any number outside 1 to 7, so nothing visible is drawn for it.
     */
    private String getWeekDay(int nDay) {
        String text = "";
        switch (nDay) {
            case 1:
                text = "一";
                break;
            case 2:
                text = "二";
                break;
            case 3:
                text = "三";
                break;
            case 4:
                text = "四";
                break;
            case 5:
                text = "五";
                break;
            case 6:
                text = "六";
                break;
            case 7:
                text = "日";
                break;
        }
        return text;
    }

    private String getTimeOfDay(int nTime) {
        String text = "";
        switch (nTime) {
            case 1:
                text = "上午";
                break;
            case 2:
                text = "下午";
                break;
            case 3:
                text = "晚上";
                break;
        }
        return text;
    }
}
