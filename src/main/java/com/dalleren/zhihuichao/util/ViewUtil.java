/*
 * Input-field helpers: toggling an EditText between visible and masked text while swapping an eye
 * icon, and a focus listener that switches between a hint label and a floating label.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalleren.zhihuichao.R;

public class ViewUtil {
    public static void changeTextModel(EditText title, ImageView guanimg) {
        // The tag must already hold a Boolean, since a null or non-Boolean tag throws here. A
        // false tag makes this call show the text in plain form, and a true tag masks it.
        boolean tag = (boolean) title.getTag();
        //tag=true是显示密码
        if (tag == false) {// 设置文本可见
            guanimg.setImageResource(R.mipmap.icon_yan_pre);
            title.setInputType(InputType.TYPE_CLASS_TEXT);
            // The typeface is reset after each setInputType call because a password input type
            // makes TextView switch to a monospace font.
            title.setTypeface(Typeface.DEFAULT);// 默认的字体, 就是设置字体
        } else {// 文本不见
            guanimg.setImageResource(R.mipmap.icon_yan_normat);
            title.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            title.setTypeface(Typeface.DEFAULT);
        }
        // Storing the negation makes the next call take the other branch.
        title.setTag(!tag);// 改变当前显示
        // Changing the input type moves the cursor, so it is put back at the end of the trimmed
        // text, leaving any trailing spaces after it.
        title.setSelection(title.getText().toString().trim().length());// 设置光标的位置
    }

    //切换数据类型
    public static void changeTextModel1(EditText title, ImageView guanimg) {
        boolean tag = (boolean) title.getTag();
        //tag=true是显示密码
        if (tag == false) {// 设置文本可见
            guanimg.setImageResource(R.mipmap.icon_yan_pre);
            // Same toggle as changeTextModel, but it keeps a numeric keyboard and uses the numeric
            // password variation when masking.
            title.setInputType(InputType.TYPE_CLASS_NUMBER);//显示数字
            title.setTypeface(Typeface.DEFAULT);// 默认的字体, 就是设置字体
        } else {// 文本不见
            guanimg.setImageResource(R.mipmap.icon_yan_normat);
            title.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);//显示数字密码
            title.setTypeface(Typeface.DEFAULT);
        }
        title.setTag(!tag);// 改变当前显示
        title.setSelection(title.getText().toString().trim().length());// 设置光标的位置
    }


    //判断文字时候焦点
    public static void moveTextView(final Context mContext, final EditText editText, final TextView focusLabel, final TextView hintLabel) {
        // Replaces any focus listener already set on the field. A focused field shows focusLabel,
        // and on blur hintLabel returns only if the field is empty.
        editText
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            //获取焦点
                            focusLabel.setVisibility(View.VISIBLE);
                            hintLabel.setVisibility(View.GONE);
                        } else {
                            //失去焦点
                            if (TextUtils.isEmpty(editText.getText().toString())) {
                                hintLabel.setVisibility(View.VISIBLE);
                                focusLabel.setVisibility(View.GONE);
                            } else {
                                focusLabel.setVisibility(View.VISIBLE);
                                hintLabel.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }
}
