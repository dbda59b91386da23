/*
 * Restyles the three NumberPicker wheels inside the platform DatePicker through reflection,
 * setting light grey one-pixel selection dividers and black text in both each wheel's input field
 * and its selector paint. This happens once in the constructor and only on API 28 and below; on
 * newer versions the picker keeps its platform look.
 */
package psdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.iqiyi.psdk.base.util.LogUtils2;

import java.lang.reflect.Field;

public class PDatePicker extends DatePicker {

    public PDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Android 9 or below, use reflection to change the divider to light grey
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            tintNumberPickers();
        }
    }

    /**
     * Looks up the month, day and year child ids in the framework's internal R.id class and finds
     * those pickers under this view. It then writes each picker's private divider drawable,
     * divider height, input text color and wheel paint color. Any of the four caught exceptions is
     * logged and stops the remaining steps, so the picker can end up partly styled.
     */
    private void tintNumberPickers() {
        try {
            /**
             * 获取底层DatePicker上的年、月、日三个NumberPicker
             */
            Class<?> idClass = Class.forName("com.android.internal.R$id");
            // The R$id fields are public static, so getField finds them and getInt(null) reads the
            // static id value.
            Field field1 = idClass.getField("month");
            Field field2 = idClass.getField("day");
            Field field3 = idClass.getField("year");
            //反射获取各个NumberPicker对象
            NumberPicker mMonthPicker = (NumberPicker)findViewById(field1.getInt(null));
            NumberPicker mDayPicker   = (NumberPicker)findViewById(field2.getInt(null));
            NumberPicker mYearPicker  = (NumberPicker)findViewById(field3.getInt(null));
            //反射获取各个NumberPicker的选中分割线
            Class<?> numberPickerClass = Class.forName("android.widget.NumberPicker");
            // These NumberPicker fields are private, so getDeclaredField is needed, and
            // setAccessible must run before set or get can touch them.
            Field fSelectionDivider = numberPickerClass.getDeclaredField("mSelectionDivider");
            Field fSelectionDividerHeight = numberPickerClass.getDeclaredField("mSelectionDividerHeight");
            Field fInputText = numberPickerClass.getDeclaredField("mInputText");
            Field fSelectorPaint = numberPickerClass.getDeclaredField("mSelectorWheelPaint");
            fSelectionDivider.setAccessible(true);
            fSelectionDividerHeight.setAccessible(true);
            fInputText.setAccessible(true);
            fSelectorPaint.setAccessible(true);
            //修改默认的分割线颜色
            ColorDrawable colorDrawable = new ColorDrawable(Color.LTGRAY);
            fSelectionDivider.set(mMonthPicker, colorDrawable);
            fSelectionDivider.set(mDayPicker, colorDrawable);
            fSelectionDivider.set(mYearPicker, colorDrawable);
            //修改默认的分割线高度
            fSelectionDividerHeight.set(mMonthPicker, 1);
            fSelectionDividerHeight.set(mDayPicker, 1);
            fSelectionDividerHeight.set(mYearPicker, 1);

            // mInputText is the EditText showing the selected value. Its color and the wheel paint
            // are both set so the selected number and the scrolling numbers match.
            EditText monthEditText = (EditText) fInputText.get(mMonthPicker);
            EditText dayEditText = (EditText) fInputText.get(mDayPicker);
            EditText yearEditText = (EditText) fInputText.get(mYearPicker);

            monthEditText.setTextColor(Color.BLACK);
            dayEditText.setTextColor(Color.BLACK);
            yearEditText.setTextColor(Color.BLACK);

            ((Paint)fSelectorPaint.get(mMonthPicker)).setColor(Color.BLACK);
            ((Paint)fSelectorPaint.get(mDayPicker)).setColor(Color.BLACK);
            ((Paint)fSelectorPaint.get(mYearPicker)).setColor(Color.BLACK);

        } catch (ClassNotFoundException e) {
            // Only the message is logged; any styling already applied stays, and construction
            // continues.
            LogUtils2.log("CustomDatePicker", "CustomDatePicker:%s", e.getMessage());
        } catch (NoSuchFieldException e) {
            LogUtils2.log("CustomDatePicker", "CustomDatePicker:%s", e.getMessage());
        } catch (IllegalAccessException e) {
            LogUtils2.log("CustomDatePicker", "CustomDatePicker:%s", e.getMessage());
        } catch (IllegalArgumentException e) {
            LogUtils2.log("CustomDatePicker", "CustomDatePicker:%s", e.getMessage());
        }
    }
}
